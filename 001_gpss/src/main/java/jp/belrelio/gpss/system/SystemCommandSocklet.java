/*
 * A built-in admin socklet that admits a client only if its IP address is listed in the "allow"
 * init parameters, then turns text commands into server actions: reload config, restart one
 * socklet, list socklets, shut down or restart the server. The connection handler calls
 * checkConnection once and then doCommand per message, and a false return from either ends the
 * connection. The client list exists only after init(SockletDeployInfo, List, Progress) has run.
 */
package jp.belrelio.gpss.system;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.belrelio.gpss.Progress;
import jp.belrelio.gpss.SocketProcessor;
import jp.belrelio.gpss.Socklet;
import jp.belrelio.gpss.SockletDeployInfo;
import jp.belrelio.gpss.util.Finder;

import org.apache.log4j.Priority;

final class SystemCommandSocklet implements Socklet
{
	private SockletDeployInfo info;
	private ExecutableBase server;
	private boolean allow;
	private Progress progress;
	/**
	 * Created in init, so adding, removing or counting clients needs init to have run first.
	 */
	private ArrayList clients;

	public static final String RESTART = "restart";
	public static final String SHUTDOWN = "shutdown";
	public static final String RELOAD = "reload";
	public static final String GETLIST = "getSockletsList";

	public final void setInfo( ExecutableBase server, SockletDeployInfo info )
	{
		// The server argument is only checked for null; info is replaced only when both arguments
		// are non-null.
		if( server==null ) return;
		if( info!=null ) this.info = info;
	}

	public final void setMain( ExecutableBase server )
	{
		if( server!=null ) this.server = server;
	}

	public final String getName(){ return info.getName(); }
	public final int getTimeout(){ return info.getTimeout(); }
	public final void setTimeout( int timeout ){ info.setTimeout( timeout ); }
	public final List getInitParams( String name ){ return info.getInitParams(name); }

	public final synchronized void addClient( SocketProcessor socket ){ clients.add( socket ); }
	public final synchronized void removeClient( SocketProcessor socket ){ clients.remove( socket ); }
	public final  int countClients(){ return clients.size(); }

	public final synchronized void sendAllToClients( String msg )
	{
		// Iterating a copy keeps the loop valid even if a send or terminate changes the client
		// list; a client whose queued send is refused is closed.
		Iterator i = (new ArrayList(clients)).iterator();
		SocketProcessor client;
		while( i.hasNext() )
		{
			client = (SocketProcessor)i.next();
			if(!client.send( msg )){
				client.terminate();
			}
		}
	}

	public final synchronized void disconnectAllClients( String msg )
	{
		Iterator i = (new ArrayList(clients)).iterator();
		while( i.hasNext() ) ((SocketProcessor)i.next()).terminate();
	}

	public void preRemoveClient( SocketProcessor socket ){
	}
	public void afterDeployedLinks( Map links ){
	}
	public void destroy(){
	}
	public String deployedBy(){
		return "BySystemServer";
	}
	public void deployedBy( ExecutableBase server, String m ){
	}
	public void sendToAllClients( String msg ){
	}
	public void sendToClients( String msg, Finder finder ){
	}
	public void sendToClients( String msg, String clientID ){
	}
	public final boolean allowAccessFromOtherSocklet( Socklet socklet ){
		return false;
	}

	public final void init(SockletDeployInfo info, List links, Progress progress )
	{
		clients = new ArrayList();
		this.info = info;
		this.progress = progress;
	}
	public void init(){
	}

	/**
	 * 接続元 IP アドレスが "allow" パラメータに含まれているか確認します。
	 */
	public boolean checkConnection(SocketProcessor client)
	{
		boolean allowed = false;
		Iterator i = getInitParams( "allow" ).iterator(); 
		while( i.hasNext() )
		{
			String ipAdd = client.getIPAddress();
			if(ipAdd.equals( i.next() ))
			{
				allowed = true;
				break;
			}
		}
		// The flag is kept on the socklet, not per client, and nothing in this class sets it back
		// to false.
		if( allowed ) allow = true;
		client.send( allowed ? "+OK" : "-Your connection is not allowed." );
		return allowed;
	}

	public boolean doCommand(SocketProcessor client, String s)
	{
		// Commands are refused until some client has passed checkConnection.
		if( !allow ) return false;

		if( s==null )
		{
			client.terminate( "+God bye..." );
			return false;
		}
		if( s.equals( RELOAD ) )
		{
			if( server.reloadConfig( this ) )
				client.send( "+Reload config successfully!" );
			else
				client.send( "-Reload config failure..." );
			return true;
		}
		else if( s.length()>RESTART.length() + 1 && s.substring( 0, RESTART.length() ).equals( RESTART ) )
		{
			String sockletname = s.substring( RESTART.length() + 1 );
			if( server.restartSocklet( this, sockletname ) )
				client.send( "+Restart socklet \"" + sockletname + "\" successfully!" );
			else
				client.send( "-Restart socklet \"" + sockletname + "\" failure..." );
			return true;
		}
		else if( s.equals( GETLIST ) )
		{
			client.send( server.getSockletsList() );
			return true;
		}
		else if( s.equals( SHUTDOWN ) )
		{
			// The client is closed before the server stops, and false ends its read loop.
			client.terminate();
			server.shutdown( this );
			return false;
		}
		else if( s.equals( RESTART ) )
		{
			client.terminate();
			server.restart( this );
			return false;
		}
		// Unknown commands get an error reply but keep the connection open.
		client.send( "-" + s + " is not found." );
		return true;
	}

	public void log(Object message, Priority priority, Throwable throwable)
	{
	}
}
