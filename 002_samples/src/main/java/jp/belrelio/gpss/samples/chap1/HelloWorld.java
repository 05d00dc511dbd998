package jp.belrelio.gpss.samples.chap1;

import jp.belrelio.gpss.GeneralSocklet;
import jp.belrelio.gpss.SocketProcessor;

/** Sample Socklet for Chapter 1
 */
public class HelloWorld extends GeneralSocklet {
    @Override
    public boolean checkConnection( SocketProcessor client ){
        client.send( "Hello! World." );
        return true;
    }

    @Override
    public void preRemoveClient( SocketProcessor client ){
        // If you have other use of client, release it in this method.
        sendToAllClients( "A client went away..." );
    }

    @Override
    public boolean doCommand( SocketProcessor client, String command ){
        sendToAllClients( command );
        return true;
    }
}
