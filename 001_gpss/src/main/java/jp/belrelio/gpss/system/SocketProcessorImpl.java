package jp.belrelio.gpss.system;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

final class  SocketProcessorImpl extends SocketProcessorBase implements Runnable
{
	private Socket socket;
	private BufferedReader in;
	private PrintWriter out;

	public SocketProcessorImpl( Main main, Socket soc, String encode, int buffersize) throws IOException
	{
		super( main, encode, buffersize, soc.getInetAddress().getHostAddress() );
		socket = soc;
	}

	private boolean sendingstatus = true;
	private MessageSender sender;
	private boolean terminated = true;

	public boolean isTerminated()
	{
		return terminated;
	}

	public void run()
	{
		try
		{
			StringBuffer sb;
			char [] buf=new char[1];
			in = new BufferedReader( new InputStreamReader( socket.getInputStream(), getEncoding() ) );
			out = new PrintWriter( new OutputStreamWriter( socket.getOutputStream(), getEncoding() ), true );
			sender = new MessageSender( this );
			// 最初の NUL 終端文字列を初期コマンドとして読み込む
			if( in.read( buf, 0, 1 ) !=-1 ){
				sb = new StringBuffer( 4096 );
				while( buf[0]!=0 ){
					sb.append( buf[0] );
					// NUL の前に接続が閉じられた場合、途中までの文字列は捨てる
					if( in.read( buf, 0, 1 )==-1 ) return;
				}
				getProgress().log( "debuglogger", "connection:" + sb + " [" + getClientID() + "]" );
				doInitialCommand(sb.toString());
			}
			if(getApplication()!=null){
				sendingstatus=false;
				if(getApplication().checkConnection( this )){
					terminated=false;
					socket.setSoTimeout( getApplication().getTimeout() );
					while( in.read( buf, 0, 1 ) !=-1 ){
						sb = new StringBuffer( 4096 );
						while( buf[0]!=0 ){
							sb.append( buf[0] );
							if( in.read( buf, 0, 1 )==-1 ) return;
						}
						getProgress().log( "debuglogger", "command:" + sb + " [" + getClientID() + "]" );
						sendingstatus=false;
						if( !getApplication().doCommand( this, sb.toString() ) ) break;
					}
				}
			}
		}
		catch (SocketException se )
		{
			getProgress().errlog( se.getMessage() + ":" + getClientID() );
		}
		catch( Throwable t )
		{
			getProgress().errlog( "例外が発生しました。" + getClientID(), t );
		}
		finally
		{
			terminated = true;
			if(sendingstatus){
				synchronized( this ){
					try{ wait( 2000 ); } catch( InterruptedException ie ){}
				}
			}
			getProgress().log( "debuglogger", "disconnect [" + getClientID() + "]" );
			try
			{
				if( sender!=null && !sender.isTerminated() ) sender.terminate();
				if(getApplication()!=null){
					getApplication().preRemoveClient(this);
					getApplication().removeClient( this );
					notifyToSystemCommandSocklet();
				}
			}
			catch( Throwable t )
			{
				getProgress().errlog( "終了処理中に例外が発生しました。" + getClientID(), t );
				t.printStackTrace();
			}
			if( out!=null ) out.close();
			try{ if( in!=null ) in.close(); }catch( IOException ioe ) {}
			try{ if( socket!=null ) socket.close(); }catch( IOException ioe ) {}
			out = null;
			in = null;
			socket = null;
		}
	}

	/**
	 * 非同期でメッセージを送信します。
	 * @param msg 送信するメッセージ
	 */
	public boolean send( String msg )
	{
		if( sender.isTerminated() ) return false;
		return sender.send( msg );
	}

	/**
	 * 同期して送信します。
	 * @param s 送信するメッセージ
	 */
	private boolean sendAndWait( String s )
	{
		if(out==null){
			getProgress().errlog("ライタを喪失しました。" + getClientID());
			setSending( false );
			return false;
		}
		out.print( s + "\u0000" );
		if( out.checkError() )
		{
			getProgress().errlog("送信に失敗しました。" + getClientID() + "\n" + s );
			setSending( false );
			return false;
		}
		return true;
	}

	private void setSending( boolean send )
	{
		sendingstatus=send;
		if(!send){
			synchronized( this ){
				notifyAll();
			}
			if(sender!=null)
				synchronized( sender ){
					sender.notifyAll();
				}
		}
	}

	public synchronized void terminate()
	{
		if( socket!=null && !socket.isClosed() ){
			try
			{
				socket.close();
			}
			catch( IOException e )
			{
				getProgress().errlog( "Shutdown failure : " + getClientID(), e );
			}
		}
	}

	public synchronized void terminate( String msg )
	{
		sendAndWait( msg );
		terminate();
	}

	private class MessageSender implements Runnable
	{
		private SocketProcessorImpl parent;
		/* メッセージキュー */
		private Vector messages;
		/* 送信スレッド */
		private Thread thisThread;

		MessageSender( SocketProcessorImpl p )
		{
			parent = p;
			messages = new Vector();
			thisThread = new Thread( this, "sender-" + parent.getClientID() );
			thisThread.start();
		}

		private boolean terminate = false;

		public boolean isTerminated()
		{
			return terminate;
		}

		/**
		 * メッセージをキューに追加し、送信スレッドに通知します。
		 */
		private boolean send( String msg )
		{
			Vector queue = messages;
			if( queue==null ){
				return false;
			}else{
				if( queue.size()>=parent.getMessagesBufferSize() )
				{
					System.out.println( "バッファに溜めて置けるメッセージ数の最大値を超えました。" );
					return false;
				}
				queue.add( msg );
			}
			parent.setSending( true );
			synchronized( this ){
				notify();
			}
			return true;
		}

		void terminate()
		{
			messages = null;
			terminate = true;
			synchronized( this )
			{
				notify();
			}
		}

		public void run()
		{
			while( !terminate )
			{
				String s;
				Vector queue;
				// terminate() may clear messages at any time, so the queue is read once per message.
				while( (queue=messages)!=null && queue.size() > 0 )
				{
					s = (String)queue.remove( 0 );
					if( !parent.sendAndWait( s ) ){
						terminateParent();
						return;
					}
				}
				parent.setSending( false );
				if( terminate ) break;
				synchronized( this )
				{
					try
					{
						// send() notifies under this lock, so a message queued since the loop above
						// is seen here and not waited past.
						if( (queue=messages)!=null && queue.isEmpty() ) wait();
					}
					catch( Exception e )
					{
						getProgress().errlog( "送信用スレッドの休止に失敗しました。", e );
						terminateParent();
						return;
					}
				}
			}
		}

		private void terminateParent(){
			terminate = true;
			parent.terminate();
		}
	}
}
