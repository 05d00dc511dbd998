package jp.belrelio.gpss.samples;

import java.util.List;
import java.util.Map;

import jp.belrelio.gpss.GeneralSocklet;
import jp.belrelio.gpss.SocketProcessor;
import jp.belrelio.gpss.SockletDeployInfo;

/**
 * 同じルームへの同じユーザ名での入室を制限し、RoomsAdministratorを使ってチャットルーム一覧を配信するサンプル。<BR>
 * あわせてチャットログをとる<BR>
 */
public class ContoroledChatSample extends GeneralSocklet{
    public static final String INIT_ROOM_KEY = "room";

    public static final String P_INIT_ROOM_KEY = "p." + INIT_ROOM_KEY;

    public static final String ADMIN_FOTTER = "_Admin";

    public String adminSockletName = null;

    /**
     * Adds the rooms administrator socklet (without timeout) to the linked socklets.
     * 
     * @param linkedSocklets
     *            linked socklet list for deploy.
     */
    protected void init(final List linkedSocklets){
        adminSockletName = getName() + ADMIN_FOTTER;

        final SockletDeployInfo appinfo = copyInfo(adminSockletName,
                "jp.belrelio.gpss.samples.ContoroledChatSampleRoomsAdministrator");
        appinfo.setTimeout(0);
        linkedSocklets.add(appinfo);
    }

    /**
     * Keeps the deployed rooms administrator socklet.
     */
    public void afterDeployedLinks(final Map linkedSocklets){
        adminSocklet = (ContoroledChatSampleRoomsAdministrator) linkedSocklets
                .get(adminSockletName);
    }

    private ContoroledChatSampleRoomsAdministrator adminSocklet;

    /**
     * Rejects a user name already present in the same room; otherwise
     * notifies the room members and updates the room information.
     * 
     * @param client
     *            new connected SocketProcessor.
     * @return false when login failed.
     */
    public boolean checkConnection(final SocketProcessor client){
        final String roomname = client.getInitParam(INIT_ROOM_KEY);
        client.setAttribute("loginFailure", Boolean.FALSE );
        final List cls = getClients("username==\"" + client.getUserName()
                + "\"&" + P_INIT_ROOM_KEY + "==\"" + roomname + "\"");
        if( cls.size() > 1 ){
            client.send("-Login failure user \"" + client.getUserName() + "\"");
            client.setAttribute("loginFailure", Boolean.TRUE );
            chatlog(roomname, client.getUserName(), "ログイン失敗です。");
            return false;
        }
        client.send("+OK welcome user \"" + client.getUserName() + "\"");
        sendToClients(client.getUserName() + "さんが" + roomname + "に入室しました",
                "p.room==\"" + roomname + "\"&username!=\""
                        + client.getUserName() + "\"");
        if( adminSocklet != null ){
            final int members = adminSocklet.addToRoom(roomname);
            if( members == 1 ) chatlog(roomname, client.getUserName(),
                    "<<開設しました>>");
            else chatlog(roomname, client.getUserName(), "<<入室しました>>");
        }
        return true;
    }

    /**
     * Notifies the room members that the client left and updates the room
     * information, unless the login had failed.
     * 
     * @param client -
     *            SocketProcessor to be disconnected.
     */
    public void preRemoveClient(final SocketProcessor client){
        if( ((Boolean)client.getAttribute( "loginFailure" ) ).booleanValue() ) return;
        final String roomname = client.getInitParam(INIT_ROOM_KEY);
        sendToClients(client.getUserName() + "さんが" + roomname + "を退室しました",
                "p.room==\"" + roomname + "\"");
        if( adminSocklet != null ){
            final int members = adminSocklet.removeFromRoom(roomname);
            if( members == 0 ) chatlog(roomname, client.getUserName(),
                    "<<閉鎖しました>>");
            else chatlog(roomname, client.getUserName(), "<<退室しました>>");
        }
    }

    /**
     * Sends the command to all members in the same room and logs it.
     * 
     * @param client -
     *            connected client information.
     * @param command -
     *            command from client.
     * @return false when login had failed, otherwise true.
     */
    public boolean doCommand(final SocketProcessor client, final String command){
        if( ((Boolean)client.getAttribute( "loginFailure" ) ).booleanValue() ) return false;
        final String roomname = client.getInitParam(INIT_ROOM_KEY);
        sendToClients(client.getUserName() + " : " + command, "p."
                + INIT_ROOM_KEY + "==\"" + roomname + "\"");
        chatlog(roomname, client.getUserName(), command);
        return true;
    }

    private void chatlog(final String room, final String user, final String memo){
        log(room + "," + user + "," + memo);
    }
}
