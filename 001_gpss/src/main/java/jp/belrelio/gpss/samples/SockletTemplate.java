package jp.belrelio.gpss.samples;

import jp.belrelio.gpss.GeneralSocklet;
import jp.belrelio.gpss.SocketProcessor;

/**
 * ChatSample <BR>This is socket template class.<BR>
 * <BR>
 */
public class SockletTemplate extends GeneralSocklet{
    /**
     * Initialization.
     */
    protected void init(){
    }

    /**
     * Checks a new connection.
     * 
     * @param client
     *            new connected SocketProcessor.
     * @return always false.
     */
    public boolean checkConnection(final SocketProcessor client){
        return false;
    }

    /**
     * Called before a client is removed.
     * 
     * @param client -
     *            SocketProcessor to be disconnected.
     */
    public void preRemoveClient(final SocketProcessor client){
    }

    /**
     * Processes a command from the client.
     * 
     * @param client -
     *            connected client information.
     * @param command -
     *            command from client.
     * @return always false.
     */
    public boolean doCommand(final SocketProcessor client, final String command){
        return false;
    }
}
