package jp.belrelio.gpss.samples;

import java.util.List;

import jp.belrelio.gpss.GeneralSocklet;
import jp.belrelio.gpss.SocketProcessor;
import jp.belrelio.gpss.util.SimpleXMLCreator;

/**
 * ChatSample <BR>Chat with "room" support.<BR><BR>
 * Each command is sent back as a "message" element to all members in the same room.<BR>
 */
public class BasicChat extends GeneralSocklet{
    public static final String INIT_ROOM_KEY = "room";

    public static final String P_INIT_ROOM_KEY = "p." + INIT_ROOM_KEY;

    /**
     * No initialization is needed.
     * 
     * @param linkedSocklets
     *            linked socklet list for deploy.
     */
    protected void init(final List linkedSocklets){
    }

    /**
     * Notifies the members of the client's room that the client joined.
     * 
     * @param client
     *            new connected SocketProcessor.
     * @return always true.
     */
    public boolean checkConnection(final SocketProcessor client){
        final String roomname = client.getInitParam(INIT_ROOM_KEY);
        sendToClients(client.getUserName() + "さんが参加しました", P_INIT_ROOM_KEY
                + "==" + roomname);
        return true;
    }

    /**
     * Does nothing.
     * 
     * @param client -
     *            SocketProcessor to be disconnected.
     */
    public void preRemoveClient(final SocketProcessor client){
    }

    /**
     * Sends the command as a "message" element to all members in the same room.
     * 
     * @param client -
     *            connected client information.
     * @param command -
     *            command from client.
     * @return always true.
     */
    public boolean doCommand(final SocketProcessor client, final String command){
        final String roomname = client.getInitParam(INIT_ROOM_KEY);
        final SimpleXMLCreator ret = new SimpleXMLCreator("message", this);
        ret.setAttribute("command", command);
        ret.setAttribute("test", "<test val=\"test\" />");
        ret.send(P_INIT_ROOM_KEY + "==" + roomname);
        return true;
    }
}
