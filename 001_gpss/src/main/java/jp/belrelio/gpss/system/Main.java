/*
 * Starts a socket server from the configuration file named on the command line, then accepts TCP
 * connections on the configured port and gives each one its own processor thread. The
 * administrative operations (shutdown, restart, single-socklet restart and config reload) take a
 * SystemCommandSocklet and do nothing unless checkSystemCommandSocklet accepts it. Shutdown
 * disconnects and destroys every socklet, sets the volatile terminator flag, then opens a local
 * connection so that the blocked accept loop wakes and exits. The same flag tells finalize() that
 * the socklets were already destroyed.
 */
package jp.belrelio.gpss.system;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;

import jp.belrelio.gpss.Progress;
import jp.belrelio.gpss.Socklet;
import jp.belrelio.gpss.SockletDeployInfo;
import jp.belrelio.gpss.SockletDeployingException;

/**********************************************************************
 * サーバメインクラス。
 * 
 */
public class Main extends ExecutableBase{
	
	/**
	 * Written by shutdown() while accept() loops on another thread; volatile makes that write
	 * visible to the loop.
	 */
	private volatile boolean terminator = false;
	
	/**
	 * 引数で指定された初期設定ファイルで起動します。
	 * 
	 * @param args 
	 * 	サーバ初期設定ファイル名
	 */
	public static void main(String[] args) {
		// With no argument, prints usage and returns without building a server.
		if(args.length==0){
			System.out.println("Usage : ");
			System.out.println("  java jp.belrelio.gpss.system.Main config.xml");
			System.out.println("    config.xml - 初期設定ファイル");
			return;
		}
		File configfile = new File(args[0]);
		// A missing file prints its absolute path and stops before any Configuration is built.
		if(!configfile.exists()){
			System.out.println("初期設定ファイルが見つかりません。");
			System.out.println(new StringBuffer("File : ").append(configfile.getAbsolutePath()).toString());
			return ;
		}
		new Main(new Configuration(configfile));
	}
	
	private Main(Configuration config) {
		super(config);
		terminator = false;
	}
	
	/**
	 * Runs only if the instance is garbage-collected; after a shutdown the flag is set, so the
	 * socklets are not destroyed a second time.
	 */
	protected void finalize() {
		if(this.terminator) return;
		Iterator it = getSocklets();
		while(it.hasNext()){
			Socklet app = (Socklet)it.next();
			app.destroy();
		}
	}
	
	/**
	 * サーバから送られてくる接続要求待ち受けをします。
	 * 
	 * このメソッドはループ待ち状態なので、別スレッド<br>
	 * で動かすなりしないと、後続の処理が走りません。<br>
	 */
	public void accept() {
		System.out.println("Starting server...");
		ServerSocket svsocket = null;
		// Cleared when the loop starts, so accept() can be run again, for example after a
		// restart, while finalize() still sees the flag after a shutdown.
		terminator = false;
		
		try {
			// If the port cannot be bound, the Throwable handler prints the trace and accept()
			// returns with no loop run.
			svsocket = new ServerSocket(getPort());	
			while(true){
				Socket socket =svsocket.accept();
				// accept() blocks until a connection arrives, so the flag is read only after one
				// does; shutdown() sets it and then connects here itself to release this wait.
				// That last socket is closed without a processor.
				if(terminator){
					socket.close();
					break;
				}
				createSocketProcessor(socket);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}finally{
			if(svsocket!=null){
				try {
					svsocket.close();
				} catch (Exception ignore) {}
			}
		}
	}
	
	
	//クライアントプロセッサを作成する。
	private void createSocketProcessor(Socket socket) {
		getProgress().syslog(new StringBuffer("Create Client... ").append(socket.getInetAddress().getHostAddress()).toString());
		SocketProcessorImpl client = null;
		try {
			// The initial timeout is set before the processor is built; if either step fails, the
			// socket is closed and no thread is started.
			socket.setSoTimeout(getInitialTimeout());
			client = new SocketProcessorImpl(this,socket,getEncoding(),getMessagesBufferSize());
		} catch (InterruptedIOException e) {
			getProgress().errlog(new StringBuffer("タイムアウト設定に失敗しました。:").append(socket.getInetAddress().getHostAddress()).toString(),e);
			try { socket.close(); } catch (IOException ignore) {}
			return;
		} catch (IOException e) {
			e.printStackTrace();
			try { socket.close(); } catch (IOException ignore) {}
			return;
		}
		if(client==null) return;
		// Each client runs on its own thread, named "ID:" followed by its client ID.
		new Thread(client,new StringBuffer("ID:").append(client.getClientID()).toString()).start();
		getProgress().syslog(new StringBuffer("Welcome ").append(client.getIPAddress()).append("! (ID:").append(client.getClientID()).append(")").toString());
	}
	
	
	void shutdown(SystemCommandSocklet sys){
		// Callers that checkSystemCommandSocklet rejects get no effect and no log entry.
		if(!checkSystemCommandSocklet(sys)) return;
		getProgress().syslog("Shutdown server...");
		Iterator it = getSocklets();
		while(it.hasNext()){
			Socklet app = (Socklet)it.next();
			// Clients are sent the farewell and disconnected before their socklet is destroyed.
			app.disconnectAllClients("Good by...");
			app.destroy();
		}
		// Set only after every socklet is destroyed and before the wake-up connection. If that
		// connection fails (the error is ignored), the loop stays blocked until the next real
		// client arrives, which is then closed and ends the loop.
		terminator = true;
		Socket socket = null;
		try {
			socket = new Socket("localhost",getPort());
		} catch (Throwable ignore) {
		}finally{
			if(socket!=null){
				try {
					socket.close();
				} catch (IOException ignore) {
				}
			}
		}
		getProgress().syslog("Shutdown successfully!");
	}
	
	
	void restart(SystemCommandSocklet sys){
		if(!checkSystemCommandSocklet(sys)) return;
		// Marks the restart first, then runs an ordinary shutdown.
		setRestartAfterShutdown();
		shutdown(sys);
	}
	
	
	/**
	 * Returns true only when a new instance was deployed. For a script socklet, the extension and
	 * file are read from the running instance; when the language is known and the file still
	 * exists, the stored deploy info is rewritten with source, encoding and class. Otherwise info
	 * stays null, false is returned and the running socklet is left untouched. Script socklets are
	 * loaded with scriptLoader, all others with a null loader.
	 */
	boolean restartSocklet(SystemCommandSocklet sys,String name) {
		if(!checkSystemCommandSocklet(sys)) return false;
		getProgress().syslog(new StringBuffer("Restart socklet \"").append(name).append("\"").toString());
		Socklet socklet = getSocklet(name);
		SockletDeployInfo info = null;
		String scriptExt = null;
		File scriptFile = null;
		SockletLoader loader = null;
		if(socklet!=null && socklet instanceof ScriptSocklet){
			scriptExt = ((ScriptSocklet)socklet).getExtention();
			scriptFile = ((ScriptSocklet)socklet).getScriptFile();
			ScriptInfo scrinfo = getScriptInfomation(scriptExt);
			if(scrinfo!=null
				&& scriptFile!=null
				&& scriptFile.exists()){
				//スクリプトソックレットの場合は、初期設定を書き換えてから再起動する。
				info = getScriptSockletInformation(name);
				info.addInitParam("source",scriptFile.getAbsolutePath());
				info.addInitParam("sourceEncoding",scrinfo.getEncoding());
				info.setClassname(scrinfo.getJSClass().getName());
			}
			loader = scriptLoader;
		}else{
			info = getSockletInformation(name);
		}
		if(info==null){
			getProgress().syslog(new StringBuffer("Socket \"").append(name).append("\"'s infomation is not found.").toString(),Progress.ERROR);
			return false;
		}
		// The old instance is terminated only after replacement info has been found.
		terminateSocklet(socklet,"Good by...");
		getProgress().syslog(new StringBuffer("Socklet\"").append(info.getName()).append("\"(").append(info.getClassname()).append(")を配備します。").toString());
		try {
			socklet = deployNewSocklet(info,"BySystemServer",loader);
			// Copies the extension and file onto the new instance so that a later restart can find
			// the script again.
			if(socklet instanceof ScriptSocklet){
				((ScriptSocklet)socklet).setExtention(scriptExt);
				((ScriptSocklet)socklet).setScriptFile(scriptFile);
			}
			return true;
		} catch (SockletDeployingException e) {
			getProgress().errlog("Socklet\u306e配備に失敗しました。",e);
			return false;
		}
	}
	
	
	boolean reloadConfig(SystemCommandSocklet sys) {
		// On a ConfigurationError the method returns false and reloadSystemCommandInfo is skipped.
		if(!checkSystemCommandSocklet(sys)) return false;
		System.out.println("Reload config...");
		try {
			loadConfig();
		} catch (ConfigurationError e) {
			getProgress().errlog("初期設定ファイルの再読込に失敗しました。",e);
			return false;
		}
		reloadSystemCommandInfo();
		System.out.println("Reload config successfully!");
		return true;
	}
}
