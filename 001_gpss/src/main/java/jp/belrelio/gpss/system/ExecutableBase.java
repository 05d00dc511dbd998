/*
 * Runs a socket server whose client sessions are handed to named applications (Socklets) that it
 * deploys itself. Building an instance loads the configuration and log4j loggers, then deploys the
 * Default socklet (when configured), the system command socklet, every configured Socklet class
 * and every script file found under the configured directories, and then starts a thread whose run
 * calls the subclass's accept. All deployed applications share one list, apps, which lookups,
 * listing, termination and deployment all read or change. When a client connects, doInitialCommand
 * parses its first line to choose the application and set credentials and parameters. When accept
 * returns, run starts the whole server again if a restart was requested.
 */
package jp.belrelio.gpss.system;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.belrelio.gpss.GeneralSocklet;
import jp.belrelio.gpss.Progress;
import jp.belrelio.gpss.Socklet;
import jp.belrelio.gpss.SockletDeployInfo;
import jp.belrelio.gpss.SockletDeployingException;
import jp.belrelio.gpss.util.Finder;
import jp.belrelio.gpss.util.FinderElement;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
* サーバー処理を実装するクラスのベース。<br>
* ※ アプリケーションの配備は、このクラスの中で行います。
*
*/

public abstract class ExecutableBase implements Runnable {

	/* 定数定義 */

	/** デフォルトアプリケーション名 */
	public static final String DEFAULT_APPLICATION_NAME = "Default";

	/** システムコマンド実装アプリケーション */
	public static final String SYSTEM_APPLICATION_NAME = "SystemCommandSocklet";

	/** 設定作成ソース */
	public static final String DEPLOY_BY_SYSTEM = "BySystemServer";

	/* 初期値定数 */

	/** アプリケーション用メッセージバッファの標準サイズ */
	public static final int DEFAULT_BUFFER_SIZE = 30;

	/* 設定ファイル内容 */

	protected SockletLoader scriptLoader; // スクリプトファイル用Loader
	/**
	 * Read by every getter below; startServer reloads it, so values can change after a restart or
	 * reload.
	 */
	private Configuration config; // 設定情報

	/**
	* 設定セットを代入します
	*/
	ExecutableBase(Configuration config){
		this.config = config;

		// Starting the server from the constructor means the main server thread is already running
		// when the constructor returns.
		startServer();
	}

	/**
	* サーバーで使用する文字コードを返します
	* @return java.lang.String 文字コードを表す文字列。"UTF-8"など
	*/
	public String getEncoding(){
		return config.getEncoding();
	}
	/**
	* サーバーが接続を待ち受けるポート番号を返します(1～65535の整数)
	* @return int ポート番号
	*/
	public int getPort(){
		return config.getPort();
	}
	/**
	* サーバーで使用する通信タイムアウト値を返します
	* @return int タイムアウト値(ミリ秒単位)
	*/
	public int getInitialTimeout(){
		return config.getTimeout();
	}

	/**
	* アプリケーション用メッセージバッファのサイズを返します
	* @return int バッファサイズ
	*/
	public int getMessagesBufferSize(){
		return config.getMessagesBufferSize();
	}

	/**
	 * デフォルトアプリケーションの配備を行うかを返します
	 * @return boolean 配備を行う場合はtrue、行わない場合はfalseを返します。
	 */
	boolean isUsingDefault(){
		return config.isUsingDefault();
	}

	/**
	 * アプリケーションクラスの配備情報を取り出します
	 * @param name アプリケーション名
	 * @return SockletInfo アプリケーションが存在すればその配備情報、なければnull
	 */
	SockletDeployInfo getSockletInformation(String name){
		return config.getInformation(name);
	}

	/**
	 * スクリプトアプリケーションの配備情報を取り出します
	 * @param ext 拡張子
	 * @return ScriptInfo スクリプトアプリケーションの配備情報、なければnull
	 */
	ScriptInfo getScriptInfomation(String ext){
		return config.getScriptInfomation(ext);
	}

	/**
	 * スクリプトアプリケーション(1ファイルをアプリケーション化したもの)の配備情報を取り出します
	 * @param name アプリケーション名
	 * @return SockletInfo アプリケーションが存在すればその配備情報、なければnull
	 */
	SockletDeployInfo getScriptSockletInformation(String name){
		return config.getScriptApplicationInfo(name);
	}

	/**
	 * Created fresh by each startServer; null until then, so reloadSystemCommandInfo must not be
	 * called earlier.
	 */
	private SystemCommandSocklet syscomsocklet = null; // システムコマンド処理アプリケーション

	/**
	* 特殊アプリケーションの設定情報の再読み込み
	*/
	void reloadSystemCommandInfo(){
		// Passes the system command settings from the current configuration to the running
		// instance.
		syscomsocklet.setInfo(this,config.getSyscomInfo());
	}

	/**
	* システムコマンド実装アプリケーションかどうかをチェックします。<br>
	* あるいは起動コード以外から使用させないようにするためにも使用できます。 
	* @param sys システムコマンド実装アプリケーションのオブジェクト
	* @return boolean システムコマンド実装アプリケーションならtrue、それ以外ならfalse
	*/
	boolean checkSystemCommandSocklet( SystemCommandSocklet sys ){
		// Compares by identity, so only the instance created by the latest startServer passes, not
		// another SystemCommandSocklet object.
		if( sys != null && sys == syscomsocklet ) return true;
		else return false;
	}

	/**
	* アプリケーションのクライアントが増えたことを通知します
	* @param app
	*/
	void notifyToSystemCommandSocklet( Socklet app ){
		// Only top-level, system-deployed applications are reported, for example "ntf=Chat:3" for
		// Chat with three clients; linked applications carry their parent's name as deployer and
		// are skipped.
		if( syscomsocklet != null && ! (app instanceof SystemCommandSocklet) && DEPLOY_BY_SYSTEM.equals(app.deployedBy()) )
			syscomsocklet.sendAllToClients("ntf="+app.getName()+":"+app.countClients());
	}

	/**
	 * Replaced by a new empty list on every startServer; deployNewSocklet adds to it and
	 * terminateSocklet removes from it.
	 */
	private ArrayList apps; // 配備済みアプリケーションを管理するリスト

	/**
	* アプリケーションを全て取り出します。<br>
	* ただし、返されるIteratorの値を変更すると、エラーの要因となるので、値の参照だけにして下さい。<br>
	* 変更中に使用すると、処理順番が変わる場合があります。また、Removeを使用すると例外が発生します。
	* @return java.util.Iterator
	*/
	Iterator getSocklets(){
		// Iterates over a snapshot copy, so deployments or terminations during the loop do not
		// affect it.
		return (new ArrayList(apps)).iterator();
	}

	/**
	* 指定名のアプリケーションを取り出します。<br>
	* @param appname アプリケーション名
	* @return Socklet
	*/
	public Socklet getSocklet(String appname){
		// Scans apps with a name-based Finder; a missing name is expected to give null, which
		// callers check.
		return (Socklet)(new SAFinderByName(appname)).get(apps);
	}

	/**
	* アプリケーション名と接続クライアント数をStringに連結して返します<br>
	* 例えば Socklet1:0,Socklet2:1<br>
	* のように、アプリケーションが0または複数あり、それぞれアプリケーションと個数を
	* 半角コロン(:)で連結し、それぞれのアプリケーション情報を半角コンマ(,)で連結します。
	* @return String
	*/
	public String getSockletsList(){
		StringBuffer ret = new StringBuffer();
		ret.append("lst=");

		Iterator it = getSocklets();
		boolean delsw = it.hasNext();
		while(it.hasNext()) {
			Socklet socklet = (Socklet)it.next();
			// Leaves out the system command socklet and any application whose deployer is not the
			// system, such as linked ones.
			if( socklet == syscomsocklet || ! DEPLOY_BY_SYSTEM.equals(socklet.deployedBy()) ) continue;
			ret.append(socklet.getName());
			ret.append(':');
			ret.append(socklet.countClients());
			ret.append(',');
		}
		// Example: Chat with 2 clients and Echo with 0 give "lst=Chat:2,Echo:0"; with nothing
		// listed, the result stays "lst=".
		if(delsw && ret.charAt(ret.length()-1) == ',') ret.deleteCharAt(ret.length()-1); // 最後のカンマを削る

		return ret.toString();
	}

	/**
	* 指定のアプリケーションを停止します。<br>
	* 接続中のクライアントを切断し、アプリケーションを停止させます。<br>
	* また、このアプリケーションに依存する他のアプリケーションも同時に停止します。
	* @param socklet 停止対象アプリケーション
	* @param message クライアントに送るメッセージ
	*/
	void terminateSocklet(Socklet socklet, String message){
		if( socklet == null ){ return; }

		socklet.disconnectAllClients(message); // 接続中のクライアントを切断
		// Clients are disconnected before destroy so they still get the message from a live
		// application.
		socklet.destroy(); // アプリケーション停止

		// The socklet leaves the list before its dependents are looked up; applications whose
		// deployedBy value is its name are then found and stopped recursively, which also reaches
		// their own dependents.
		apps.remove(socklet);

		// 依存アプリケーションも停止（それらの依存アプリケーションも）
		terminateLinkedSocklets(
				(new SAFinderByDeployer(socklet.getName())).getList(apps), message);

	}
	/**
	* 対象アプリケーションの依存アプリケーションリストを停止します。<br>
	* 接続中のクライアントを切断し、アプリケーションを停止させます。<br>
	* @param links 停止対象アプリケーションリスト(java.util.List)
	* @param message クライアントに送るメッセージ
	*/
	private void terminateLinkedSocklets(List links, String message){
		for(int i=0;i<links.size();i++){
			terminateSocklet((Socklet)links.get(i), message);
		}
	}

	/**
	 * One Progress is shared with every deployed socklet through init, and loadConfig fills it
	 * with loggers.
	 */
	private Progress loggers = new Progress(); // ログ出力管理者

	/**
	* ロガーを管理するオブジェクトを返します。
	* 
	* @return Progress
	*/
	public Progress getProgress(){
		return loggers;
	}


	/**
	* 最初に送付されるコマンドを実行します。<br>
	* @param client 実行対象クライアントオブジェクト
	* @param command メインサーバーから送られた最初のコマンド
	*/
	public void doInitialCommand(SocketProcessorBase client, String command){

		String[] commandbuf = new String[]{command}; // 文字列はそのまま渡すと変更できないので配列にする

		// アプリケーション名
		String appname = getNextCommand(commandbuf,":");

		// An empty first field, as in ":bob", or an empty command also selects the Default
		// application.
		if(appname == null || appname.length()==0) appname = DEFAULT_APPLICATION_NAME; // デフォルトアプリケーション

		Socklet app = getSocklet(appname);

		// For an unknown name, either the Default socklet is used, or the client is left without
		// an application.
		if( app == null ){
			// If the Default socklet was never deployed, this lookup can still return null.
			if( isUsingDefault() ){
				app = getSocklet(DEFAULT_APPLICATION_NAME);
			}
			else{
				// A null application marks the client as not attached to any application.
				client.setApplication(null); // nullを代入(区別できるようにする)
				return;
			}
		}

		app.addClient(client); // アプリケーションに登録
		client.setApplication(app); // クライアントそれぞれに登録

		// Runs after addClient so the reported count already includes this client.
		notifyToSystemCommandSocklet(app); // 管理用アプリケーションに通知

		loggers.syslog("["+client.getIPAddress()+"] connect to \""+app.getName()+"\" (ID:"+client.getClientID()+")");

		// ユーザー名
		if(commandbuf[0]==null) return;
		// Each remaining field is read only while text remains, so "Chat" alone stops here with no
		// user name.
		String username = getNextCommand(commandbuf,":");
		if(username != null && username.length() > 0 ) client.setUserName(username);

		// パスワード
		if(commandbuf[0]==null) return;
		String password = getNextCommand(commandbuf,":");
		if(password != null && password.length() > 0 ) client.setPassword(password);

		// アプリケーション定義の初期パラメータ
		if(commandbuf[0]==null) return;
		// Example: "Chat:bob:pw:a=1&b=2" gives application Chat, user bob, password pw, and init
		// params "a=1" and "b=2" in that order.
		String params = getNextCommand(commandbuf,":");
		if(params != null && params.length() > 0 ){
			String[] paramsbuf = new String[]{params}; // 文字列はそのまま渡すと変更できないので配列にする
			while(paramsbuf[0]!=null){
				String param = getNextCommand(paramsbuf,"&");
				client.addInitParam(param);
			}
		}

	}


	/**
	* サーバーの実行
	*/
	public void run(){
		try{
			accept(); // 接続を受け付け、新しいスレッドを起動
		}
		finally{
			// A restart requested during accept reloads config and starts a new main thread, and
			// this thread then ends; startServer clears the flag again.
			if( restartsw ){
				startServer();
			}
		}
	}

	private boolean restartsw = false; // サーバーの再起動フラグ

	/**
	 * Must be called before accept returns, or the server will not restart.
	 */
	void setRestartAfterShutdown(){
		restartsw = true;
	}


	/**
	* サーバーの待ち受けを開始します。
	*/
	public abstract void accept();

	/**
	* サーバーをシャットダウンします
	* 
	* @param sys シャットダウンを実行するアプリケーション
	*/
	abstract void shutdown(SystemCommandSocklet sys);

	/**
	* サーバーを再起動します
	* 
	* @param sys 再起動を実行するアプリケーション
	*/
	abstract void restart(SystemCommandSocklet sys);

	/**
	* アプリケーションを再起動します
	*
	* @param sys 再起動を実行するアプリケーション
	* @param name 再起動対象のアプリケーション名
	* @return 再起動に成功する場合はtrue、何らかの理由で失敗する場合はfalse
	*/
	abstract boolean restartSocklet(SystemCommandSocklet sys, String name);

	/**
	* サーバーの設定を再読み込みします。(全アプリケーションが再読み込みされます)
	*
	* @param sys 再読み込みを実行するアプリケーション
	* @return 再読み込み成功でtrue、読み込みの失敗でfalse
	*/
	abstract boolean reloadConfig(SystemCommandSocklet sys);


	/**
	* サーバーの動作準備をします
	*/
	void loadConfig() throws ConfigurationError {
		config.loadConfig();
		// When no system log is configured, a WARN logger writing to ./logs/gpss.log is added so
		// that errors can still be logged.
		if(! config.setSysLog() ) // 準備に失敗した場合、システムログ設定を強制設定
			config.addLogger("gpssSystemLogger","WARN","./logs/gpss.log","UTF-8","[%d{yyyy/MM/dd HH:mm:ss} %-5p] %m%n");

		// log4j is configured before the loop so getLogger returns configured loggers, which are
		// then registered in Progress under the same names.
		PropertyConfigurator.configure(config.getLogProperties()); // ロガーの設定

		// Progress の ロガー設定
		Iterator lit = config.getLoggerNames().iterator();
		while(lit.hasNext()){
			String name = (String)lit.next();
			Logger logger = Logger.getLogger(name);
			if(logger != null) loggers.setLogger(name, logger);
		}
	}

	/**
	* サーバーを起動します
	*/
	void startServer(){

		// Resetting first means a restart begins with no deployed applications, even when config
		// loading then fails.
		apps = new ArrayList();

		try{
			loadConfig();
		}
		catch (ConfigurationError e) {
			System.out.println(e.toString());
			System.out.println("サーバーを起動できませんでした。");
			// On a configuration error no applications are deployed and no main thread is started.
			return;
		}

		// Default登録
		if(! config.setDefault() ){
			DefaultSocklet dsock = new DefaultSocklet();
			dsock.init(new SockletDeployInfo(DEFAULT_APPLICATION_NAME), null, loggers);
			apps.add(dsock);
		}

		// システムアプリケーション登録
		syscomsocklet = new SystemCommandSocklet();
		syscomsocklet.setMain(this);
		// It is initialised with a null link list, unlike configured socklets.
		syscomsocklet.init(config.getSyscomInfo(), null, loggers);

		apps.add(syscomsocklet);

		// Scriptファイル用（Scriptアプリケーション登録）準備
		scriptLoader = new SockletLoader(config.getClasspath(), Thread.currentThread().getContextClassLoader());

		// アプリケーションクラス（Socklet）登録
		Iterator it = config.getInformations().iterator();
		while(it.hasNext()){
			SockletDeployInfo sockletInfo = (SockletDeployInfo)it.next();
			try{
				// Each failure is logged and skipped, so one bad entry does not stop the others.
				deployNewSocklet(sockletInfo,DEPLOY_BY_SYSTEM,null);
			}
			catch (SockletDeployingException e){
				loggers.errlog("Sockletの配備に失敗しました。", e);
				continue; // 次のアプリケーションへ
			}
			loggers.syslog("Socklet\""+sockletInfo.getName()+"\"("+sockletInfo.getClassname()+")を配備しました。");
		}

		// スクリプトSocklet登録
		it = config.getScriptInfomations().iterator();
		if(it.hasNext()) loggers.syslog("スクリプトSockletの配備を開始します。");
		while(it.hasNext()){
			ScriptInfo info = (ScriptInfo)it.next();
			loggers.syslog( info.getDirectory().getAbsolutePath()+"にある"+info.getExtention()+"スクリプトアプリケーションを配備します。" );
			// The header starts empty, so a script's application name is its path relative to the
			// script directory.
			deployScripts( info.getDirectory(), info, "" );
		}

		// Cleared just before the new main thread starts, so an earlier restart request does not
		// carry over.
		restartsw = false;
		// mainサーバー起動
		new Thread(this,"MainServer").start();

	}

	/**
	 * アプリケーションを新たに追加します。<br>
	 * Scriptアプリケーションも含みます。<br>
	 * 
	 * @param sockletinfo
	 * @param deployer
	 * @param loader
	 * @return Socklet 詳細
	 * @throws SockletDeployingException
	 */
	Socklet deployNewSocklet(SockletDeployInfo sockletinfo, String deployer, SockletLoader loader)
	throws SockletDeployingException {
		// A null info is not an error; the link loop below skips null results.
		if( sockletinfo == null ) return null;

		if( sockletinfo.getName() == null || sockletinfo.getName().length()==0){
			throw new SockletDeployingException("配備名が指定されていません。");
		}

		if( sockletinfo.getClassname() == null || sockletinfo.getClassname().length()==0){
			throw new SockletDeployingException("配備名"+sockletinfo.getName()+"のSocklet"+"クラスが指定されていません。");
		}

		// The socklet is added to apps before init, so a link chain that leads back to an already
		// deployed name fails here instead of recursing without end.
		if( getSocklet(sockletinfo.getName()) != null ){
			throw new SockletDeployingException("配備名"+sockletinfo.getName()+"のSockletは既に配備されています。");
		}

		// Each top-level deployment without a loader gets its own loader over scriptLoader, and
		// its links reuse that loader.
		if( loader == null ) loader = new SockletLoader(config.getClasspath(),this.scriptLoader);

		Socklet socklet = null;
		try{
			socklet = loader.loadSocklet(sockletinfo.getClassname());
		}
		catch(ClassCastException e){
			throw new SockletDeployingException("クラス["+sockletinfo.getName()+"("+sockletinfo.getClassname()
					+")]は、Sockletではありません。");
		}
		catch(Throwable e){
			throw new SockletDeployingException("Socklet["+sockletinfo.getName()+"("+sockletinfo.getClassname()
					+")]は見つかりませんでした。\n"+e.toString());
		}
		if(socklet == null){
			throw new SockletDeployingException("Socklet["+sockletinfo.getName()+"("+sockletinfo.getClassname()
					+")]が見つかりませんでした。");
		}
		// Records the deployer name, which terminateSocklet and getSockletsList later use to find
		// dependents and system deployments.
		socklet.deployedBy(this,deployer);
		if(socklet instanceof GeneralSocklet) ((GeneralSocklet)socklet).setMain(this);

		// 他のアプリケーションへのリンク発生地ではなくここ(アプリケーション登録前でも、ループ判定はできる)で登録
		apps.add(socklet);

		// 関連アプリケーションをインスタンス化
		ArrayList links = new ArrayList();
		HashMap linkedSocklets = new HashMap();

		// init may fill links; only SockletDeployInfo entries are deployed below, and other
		// objects are ignored.
		socklet.init(sockletinfo, links, loggers);

		Iterator it = links.iterator();
		while(it.hasNext()){
			Object next = it.next();
			if(next instanceof SockletDeployInfo){
				try{
					Socklet linkSocklet = deployNewSocklet((SockletDeployInfo)next, socklet.getName(), loader);
					// A linked socklet stays deployed even when it refuses access; it is just left
					// out of the map passed to afterDeployedLinks.
					if( linkSocklet != null && linkSocklet.allowAccessFromOtherSocklet(socklet) )
						linkedSocklets.put(((SockletDeployInfo)next).getName() , linkSocklet);
				}
				catch (SockletDeployingException e){
					loggers.errlog(socklet.getName()+"の連結Socklet配備に失敗しました。", e);
					// A failed link is logged and skipped; the parent socklet stays deployed.
					continue;
				}
			}
		}

		// 設定・関連アプリケーション両方を満たしてからsetupのための処理実行
		socklet.afterDeployedLinks(linkedSocklets);

		// By now init has run, all links have been tried and afterDeployedLinks has received the
		// accessible ones.
		return socklet;

	}


	private void deployScripts(File dir, ScriptInfo info, String header){
		File[] childs = dir.listFiles();
		// listFiles gives null for a missing or unreadable directory, so deployment just finds
		// nothing there.
		if( childs == null ) return; // ディレクトリが存在しない、または読めない
		for(int i=0;i<childs.length;i++){
			String name = childs[i].getName();
			if( childs[i].isDirectory() ){
				// Subdirectory names are added with a dot, so scripts/chat/room.js with extension
				// ".js" is deployed as "chat.room".
				deployScripts(childs[i], info, header+name+"." );
			}
			else if(name.length()<info.getExtention().length()){
				continue; // スクリプト拡張子より短いファイルはスクリプトではない				
			}
			else if (
					(name.substring(name.length()-info.getExtention().length()).equalsIgnoreCase(info.getExtention()))
					){

				// アプリケーション設定作成(ディレクトリも含めた相対パスをアプリケーション名にする)
				String ext = name.substring(name.length()-info.getExtention().length());
				SockletDeployInfo sockletInfo = config.getScriptApplicationInfo(
						header+name.substring(0, name.length() - ext.length()) );

				// Source path, encoding and class come from the directory's ScriptInfo, and the
				// application info is looked up by the derived name.
				sockletInfo.addInitParam("source", childs[i].getAbsolutePath() );
				sockletInfo.addInitParam("sourceEncoding", info.getEncoding() );
				sockletInfo.setClassname(info.getJSClass().getName());

				try{
					Socklet socklet =
						deployNewSocklet(sockletInfo,DEPLOY_BY_SYSTEM,scriptLoader);
					if(socklet instanceof ScriptSocklet){
						((ScriptSocklet)socklet).setExtention(ext);
						((ScriptSocklet)socklet).setScriptFile(childs[i]);
					}
				}
				catch (SockletDeployingException e){
					loggers.errlog("Script Socklet"+"の配備に失敗しました。", e);
					continue; // 次のアプリケーションへ
				}
				loggers.syslog("Script Socklet\""+sockletInfo.getName()+"\"を配備しました。");
			}
		}
	}

	/**
	* 先頭のコマンドを切り出します。<br>
	* command[0]にセットされたコマンドの先頭のコマンド部分を取り出します。<br>
	* 取り出した後、command[0]の最初のコマンド部分を除いた文字列をセットします。<br>
	* 
	* @param command コマンドを参照する文字列の配列(要素は必ず1つしか設定されません)
	* @param separator 切り出すコマンドの区切り文字列
	* @return 区切り文字列で切り出したコマンドの先頭値
	*/
	protected static String getNextCommand(String[] command, String separator){
		String next;
		// command[0] must be non-null; callers check this before each call.
		int sep = command[0].indexOf(separator); // 区切り文字の場所を探す
		
		// Example: "a" returns "a" and leaves null, "a:b" returns "a" and leaves "b", and "a:"
		// returns "a" and leaves null.
		if( sep < 0 ){ // なかったら区切り文字なしの1コマンドのみが引数である
			next = command[0];
			command[0] = null;
		}
		else{
			next = command[0].substring(0,sep);
			if( command[0].length() > sep+1 ) // sepより後ろに文字列があれば残っている
				command[0] = command[0].substring(sep+1);
			else command[0] = null; // セパレータの後ろに何もデータがない場合、nullを設定して終了
		}
		return next;
	}


	/**
	 * アプリケーション名で検索するFinder。<br>
	 *
	 */
	private class SAFinderByName extends Finder {
		public SAFinderByName(String name){
			// The one-argument form passes true as the not flag; getSocklet relies on this form
			// finding the socklet with the given name.
			this.group.add( new SAFinderByNameElement(true, name) );
		}
		public SAFinderByName(boolean not, String name){
			this.group.add( new SAFinderByNameElement(not, name) );
		}

		// 必ずnullかコレクション要素
		public Object getReturnValue(Object elem){
			return elem;
		}
		
		private class SAFinderByNameElement extends FinderElement {
			SAFinderByNameElement(boolean not, String name){ super(not, name); }
			public Object getFindValue(Object elem){
				if( !(elem instanceof Socklet) ) return null;
				// Non-Socklet elements give null as their compared value.
				return ((Socklet)elem).getName();
			}
		}
	}
	
	/**
	 * 配備元アプリケーションで検索するFinder。<br>
	 *
	 */
	private class SAFinderByDeployer extends Finder {
		public SAFinderByDeployer(String name){
			this.group.add( new SAFinderByDeployerElement(true, name) );
		}
		public SAFinderByDeployer(boolean not, String name){
			this.group.add( new SAFinderByDeployerElement(not, name) );
		}

		// 必ずnullかコレクション要素
		public Object getReturnValue(Object elem){
			return elem;
		}
		
		private class SAFinderByDeployerElement extends FinderElement {
			SAFinderByDeployerElement(boolean not, String name){ super(not, name); }
			public Object getFindValue(Object elem){
				if( !(elem instanceof Socklet) ) return null;
				// Compares on the deployer name set by deployedBy(this, deployer): the system
				// constant or the parent socklet's name.
				return ((Socklet)elem).deployedBy();
			}
		}
	}


}
