/*
 * Runs a Socklet's behaviour from a JavaScript file through the FESI evaluator. init builds the
 * evaluator, exposes this object to the script as "application", runs the source, defines any
 * missing handler with a default and calls onInit. Connection checks, disconnects, commands,
 * shutdown and link requests then call the matching script function, and a result counts as yes
 * only when its string form is "true". Script errors are caught and printed, as a stack trace when
 * the debug init param is "stacktrace".
 */
package jp.belrelio.gpss.system;

import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import jp.belrelio.gpss.SocketProcessor;
import jp.belrelio.gpss.Socklet;
import jp.belrelio.gpss.SockletDeployInfo;

/**
 * JavaScriptのSockletを実装するクラスです。<br>
 * 基本となるScriptSockletを拡張したものです。<br>
 *
 */
public class FesiJsSocklet extends ScriptSocklet {

	/* Java側裏オブジェクト */
	private JSGlobalObject jsGlobal;	// 処理系
	/**
	 * Set by init and reused by importSource, so files loaded later are read in the same encoding.
	 */
	private String encoding;			// 使用する文字コード
	private String debug;				// デバッグモード

	/* Socklet 共通メソッドの実装 */

	public FesiJsSocklet(){ }
	
	/**
	 * JavaScript処理系のインスタンス化と初期化
	 * スクリプトを読み込み、未定義の共通関数を補ってからonInitを呼び出します。<br>
	 */
	public void init(List linkedApps){
		/* JavaScriptを新たに使う準備 */
		try{
			// If this fails jsGlobal stays null, and the setMember below then throws inside the
			// next try, where it is only printed.
			jsGlobal = JSUtil.makeEvaluator(new String[] {"FESI.Extensions.JavaAccess"});
		}
		catch(Exception e){ e.printStackTrace(); }

		encoding = getInitParam("sourceEncoding"); // ソース文字コードセット
		if(encoding == null) encoding = "UTF-8";

		debug = getInitParam("debug"); // デバッグレベル表示
		if(debug == null) debug = "normal";

		String fileName = getInitParam("source");
		String script = "";
		// Without a source parameter the script is empty, so only the default handlers exist.
		if( fileName != null ){
			try{
				script = loadFile(fileName, encoding);
				System.out.println("  スクリプト'"+fileName+"'を初期化中です。");
			}
			catch(Exception e){
				System.out.println("  スクリプト'"+fileName+"'を読み込めません。");
			}
		}

		/* 共通変数と関数を設定 */
		try{
			jsGlobal.setMember("application", this);

			// The script is evaluated before the checks below, so its own functions take
			// precedence over the defaults.
			jsGlobal.eval(script);

			// 存在しなければ共通メソッドを定義
			if(get("onInit") == null){
				System.out.println("      onInitが未定義です。");
				jsGlobal.eval("function onInit(){}");
			}

			if(get("onConnect") == null){
				System.out.println("      onConnectが未定義です。");
				// The default onConnect sends "+OK" and accepts, and the default onCommand echoes
				// each command to all clients.
				jsGlobal.eval("function onConnect(client){client.send(\"+OK\");return true;}");
			}

			if(get("onDisconnect") == null){
				System.out.println("      onDisconnectが未定義です。");
				jsGlobal.eval("function onDisconnect(client){}");
			}

			if(get("onCommand") == null){
				System.out.println("      onCommandが未定義です。");
				jsGlobal.eval("function onCommand(client,command){application.sendToAllClients(command);return true;}");
			}

			if(get("onDestroy") == null){
				jsGlobal.eval("function onDestroy(){}");
			}

			if(get("onSockletLink") == null){
				// The default link handler refuses access from other socklets.
				jsGlobal.eval("function onSockletLink(from){return false;}");
			}

			// The script's onInit gets the linkedApps list, so it can append entries to it with
			// addSocklet or addScriptSocklet.
			call("onInit",new Object[]{linkedApps});
		}
		catch(Exception e){
			if(debug.equals("stacktrace")) e.printStackTrace();
			else System.out.println(e);
		}
	}

	/**
	 * クライアントを追加していいかをチェックします
	 * クライアント登録拒否したいときにはハンドラでfalseを返します。
	 * @return true なら接続を受け付けます。<br>
	 * false なら接続を拒否します。
	 */
	public boolean checkConnection(SocketProcessor client){
		try{
			Object result = call("onConnect",new Object[]{client});
			// call returns null on error, so toString throws, the catch prints it and the client
			// is refused.
			if("true".equals(result.toString())) return true;
		}
		catch(Exception e){
			if(debug.equals("stacktrace")) e.printStackTrace();
			else System.out.println(e);
		}
		return false;
	}

	/**
	 * クライアントを削除する直前に実行するメソッド
	 * リストから削除する前に実行しておきたい処理のためのメソッドです。
	 */
	public void preRemoveClient(SocketProcessor client){
		try{
			call("onDisconnect",new Object[]{client});
		}
		catch(Exception e){
			if(debug.equals("stacktrace")) e.printStackTrace();
			else System.out.println(e);
		}
	}

	/**
	 * 接続ユーザーの命令を処理します。
	 */
	public boolean doCommand(SocketProcessor client, String command){
		try{
			Object result = call("onCommand",new Object[]{client,command});
			if("true".equals(result.toString())) return true;
		}
		catch(Exception e){
			if(debug.equals("stacktrace")) e.printStackTrace();
			else System.out.println(e);
		}
		return false;
	}


	/**
	 * Sockletを停止する時に実行
	 */
	public void destroy(){
		try{ call("onDestroy",new Object[]{});}
		catch(Exception e){
			if(debug.equals("stacktrace")) e.printStackTrace();
			else System.out.println(e);
		}
		// Later calls then fail inside call and return null, so handler checks give false.
		jsGlobal = null;
	}


	/**
	 * 他のアプリケーションから参照される場合、安全性を確認し、参照を許可するかどうかを返します
	 * @param from 参照元アプリケーション
	 * @return 許可する場合はtrue、拒否する場合はfalse
	 */
	public boolean allowAccessFromOtherSocklet(Socklet from){
		try{
			Object result = call("onSockletLink",new Object[]{from});
			if("true".equals(result.toString())) return true;
		}
		catch(Exception e){
			if(debug.equals("stacktrace")) e.printStackTrace();
			else System.out.println(e);
		}
		return false;
	}


	/**
	 * JavaScriptファイルを読んで、ライブラリを作ります
	 * @param fileName スクリプトファイル名
	 */
	public boolean importSource(String fileName){
		// A read error ends in false, like an error in the script.
		try{
			// Read errors and evaluation errors both end up in the catch, and definitions from
			// earlier imports are kept.
			String script = loadFile(fileName, encoding);
			jsGlobal.eval(script);
			return true;
		}
		catch(Exception e){
			if(debug.equals("stacktrace")) e.printStackTrace();
			else System.out.println(e);
			return false;
		}
	}

	/**
	 * 他のアプリケーションを追加定義します
	 * @param sockletName 定義するアプリケーション名
	 * @param className 定義するアプリケーションの実装クラス名
	 */
	public void addSocklet(List links, String sockletName, String className){
		SockletDeployInfo appinfo = copyInfo(sockletName, className);
		// Only the entry is appended; ExecutableBase deploys SockletDeployInfo entries from the
		// link list after init, with this socklet as deployer.
		links.add(appinfo);
	}

	/**
	 * JavaScript実装のアプリケーションを追加定義します
	 * @param sockletName 定義するアプリケーション名
	 * @param fileName 定義するアプリケーションのJavaScriptファイル名
	 */
	public void addScriptSocklet(List links, String sockletName, String fileName){
		SockletDeployInfo appinfo = copyInfo(sockletName,"jp.belrelio.gpss.system.FesiJsSocklet");
		// The new socklet loads this file in its init; a relative name is resolved through
		// Configuration.getAbsolutePath by loadFile.
		appinfo.setInitParam("source", fileName);
		links.add(appinfo);
	}

	/**
	 * スクリプト中の関数を呼び出します
	 * @param functionName 関数名
	 * @param args 変数
	 */
	public Object call(String functionName, Object[] args){
		try{
			// Any error is printed and null returned, so callers must treat null as failure.
			return jsGlobal.call(functionName,args);
		}
		catch(Exception e){
			if(debug.equals("stacktrace")) e.printStackTrace();
			else System.out.println(e);
		}
		return null;
	}

	/**
	 * スクリプト中の変数を取得します
	 * @param variableName 変数名
	 */
	public Object get(String variableName){
		try{
		return jsGlobal.getMember(variableName);
		}
		catch(Exception e){
			if(debug.equals("stacktrace")) e.printStackTrace();
			else System.out.println(e);
		}
		return null;
	}


	/* 内部メソッド */

	/**
	* ファイルを指定の文字コードで読み込み、内容を文字列で返します。<br>
	* 読み込みに失敗した場合は、例外を投げます。
	*
	* @param fileName ファイル名
	* @return ソースコードの文字列
	*/
	private String loadFile(String fileName, String encoding) throws IOException {

		// Resolves the name through the configuration's path rules before opening it.
		fileName = Configuration.getAbsolutePath(fileName).getAbsolutePath(); // ファイル名を補正

		String result = "";
		FileInputStream in = new FileInputStream(fileName);
		try{
			BufferedReader fr = new BufferedReader( new InputStreamReader(in,encoding) ); // ファイルを文字コードを指定してオープン

			String inLine = fr.readLine();
			while( inLine != null ){
				// Every line gets "\n", so line endings become "\n" and the text always ends in
				// one.
				result += inLine + "\n"; // ソースを読み込む
				inLine = fr.readLine();
			}
		}
		finally{
			// Closing the underlying stream is enough; the reader holds no other resource.
			in.close(); // 終了
		}
		return result;
	}

}
