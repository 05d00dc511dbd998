/*
 * Runs chat rooms where each client joins the room named by its "room" init parameter and XML
 * messages reach only clients whose room filter matches. A login is refused if the same user name
 * is already in that room. Otherwise the join is announced as command 1, and only then is the room
 * stored on the client for later use. Chat is relayed as command 2 and departures are announced as
 * command 3.
 */
package jp.belrelio.gpss.samples.chap5;

import java.util.List;

import jp.belrelio.gpss.GeneralSocklet;
import jp.belrelio.gpss.SocketProcessor;
import jp.belrelio.gpss.util.SimpleXMLCreator;

/** sample socklet for chapter5: chatroom server
 */
public class SimpleChatSocklet extends GeneralSocklet {
    @Override
    public boolean checkConnection( SocketProcessor client ){
        String roomname = client.getInitParam( "room" );
        List cls = getClients( "username==" + client.getUserName() + "&a.room==" + roomname );
        if( cls.size() > 0 ){
            client.send( "-Login failure" );
            return false;
        }
        client.send( "+Welcome" );
        sendToClients( "<message command=\"1\" user=\"" + SimpleXMLCreator.escape( client.getUserName() ) + "\" />", "a.room==" + roomname );
        client.setAttribute( "room", roomname );
        return true;
    }

    @Override
    public void preRemoveClient( SocketProcessor client ){
        String roomname = (String)client.getAttribute( "room" );
        sendToClients( "<message command=\"3\" user=\"" + SimpleXMLCreator.escape( client.getUserName() ) + "\"/>", "a.room==" + roomname );
    }

    @Override
    public boolean doCommand( SocketProcessor client, String command ){
        // Commands of seven characters or fewer, or not starting with '@', are ignored. The first
        // seven characters are dropped as a prefix, so "@abcdef hello" relays " hello".
        if( command.length() <= 7 )
            return true;

        if( command.charAt(0) != '@' )
            return true;
        String roomname = (String)client.getAttribute( "room" );
        String message = command.substring( 7 );
        sendToClients( "<message command=\"2\" user=\"" + SimpleXMLCreator.escape( client.getUserName() ) + "\">" + SimpleXMLCreator.escape( message ) + "</message>", "a.room==" + roomname );
        return true;
    }
}
