package jp.belrelio.gpss.samples;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jp.belrelio.gpss.GeneralSocklet;
import jp.belrelio.gpss.SocketProcessor;
import jp.belrelio.gpss.Socklet;

/**
 * ChatSample <BR>Manages chat rooms and their member counts.<BR><BR>
 * response:<BR>
 * list of rooms as a "rooms" element.<BR>
 */
public class ContoroledChatSampleRoomsAdministrator extends GeneralSocklet{
    private LinkedList roomsList = new LinkedList();

    private Hashtable roomsInfo = new Hashtable();

    /**
     * No initialization is needed.
     * 
     * @param linkedSocklets
     *            linked socklet list for deploy.
     */
    protected void init(final List linkedSocklets){
    }

    /**
     * チャットルームの人数を1人増やし、全クライアントへ通知します。
     * 
     * @return 増やした後の人数
     */
    public int addToRoom(final String room){
        ChatroomInfo info = null;
        if( !roomsInfo.containsKey(room) ){
            info = new ChatroomInfo(room);
            roomsInfo.put(room, info);
            roomsList.add(info);
        }else{
            info = (ChatroomInfo) roomsInfo.get(room);
        }
        sendToAllClients("<room name=\"" + escapeAttribute(room) + "\" members=\""
                + ++info.members + "\" />");
        return info.members;
    }

    /**
     * チャットルームの人数を1人減らし、全クライアントへ通知します。
     * 0人になったルームは閉鎖し、一覧から除きます。
     * 
     * @return 減らした後の人数、ルームが存在しない場合は -1
     */
    public int removeFromRoom(final String room){
        if( !roomsInfo.containsKey(room) ) return -1;
        final ChatroomInfo info = (ChatroomInfo) roomsInfo.get(room);
        sendToAllClients("<room name=\"" + escapeAttribute(room) + "\" members=\""
                + --info.members + "\" />");
        if( info.members == 0 ){
            roomsInfo.remove(room);
            roomsList.remove(info);
        }
        return info.members;
    }

    private static String escapeAttribute(final String value){
        final String s = String.valueOf(value);
        final StringBuffer buf = new StringBuffer(s.length());
        for( int i = 0; i < s.length(); i++ ){
            final char c = s.charAt(i);
            switch( c ){
            case '&': buf.append("&amp;"); break;
            case '<': buf.append("&lt;"); break;
            case '>': buf.append("&gt;"); break;
            case '"': buf.append("&quot;"); break;
            case '\'': buf.append("&apos;"); break;
            default: buf.append(c);
            }
        }
        return buf.toString();
    }

    private class ChatroomInfo {
        private String name;

        private int members;

        ChatroomInfo(final String name){
            this.name = name;
            members = 0;
        }
    }

    /**
     * Greets the new client.
     * 
     * @param client
     *            new connected SocketProcessor.
     * @return always true.
     */
    public boolean checkConnection(final SocketProcessor client){
        client.send("+OK welcome");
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
     * Sends the list of rooms with their member counts to the client.
     * 
     * @param client -
     *            connected client information.
     * @param command -
     *            command from client.
     * @return always true.
     */
    public boolean doCommand(final SocketProcessor client, final String command){
        final StringBuffer ret = new StringBuffer("<rooms>");
        final Iterator rooms = roomsList.iterator();
        while(rooms.hasNext()){
            final ChatroomInfo room = (ChatroomInfo) rooms.next();
            ret.append("<room name=\"");
            ret.append(escapeAttribute(room.name));
            ret.append("\" members=\"");
            ret.append(room.members);
            ret.append("\" />");
        }
        ret.append("</rooms>");
        client.send(ret.toString());
        return true;
    }

    public boolean allowAccessFromOtherSocklet(final Socklet from){
        if( !(from instanceof ContoroledChatSample) ) return false;
        return getName().equals(from.getName() + ContoroledChatSample.ADMIN_FOTTER);
    }
}
