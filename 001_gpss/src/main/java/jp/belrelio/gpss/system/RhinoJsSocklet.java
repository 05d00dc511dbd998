/*
 * Runs a JavaScript file through Rhino as a socklet. init() loads the script named by the "source"
 * init parameter into one top-level scope, exposes this object as `application` together with a
 * `sync` function, and defines defaults for any of onInit, onConnect, onDisconnect, onCommand,
 * onDestroy and onSockletLink the script leaves out. Each server callback enters a Context, calls
 * the matching script function through call(), then exits. Boolean answers come from the result's
 * string form. The send, getUsers and addSocklet methods are public so that scripts can reach them
 * through `application`. Errors are printed, not thrown.
 */
package jp.belrelio.gpss.system;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import jp.belrelio.gpss.SocketProcessor;
import jp.belrelio.gpss.Socklet;
import jp.belrelio.gpss.SockletDeployInfo;
import jp.belrelio.gpss.util.Finder;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.tools.ToolErrorReporter;

/**
 * Mozilla の Rhino を使うソックレットです。
 * 
 * JavascriptのECMAScriptの仕様に従います。
 */
public class RhinoJsSocklet extends ScriptSocklet {
	
	/**
	 * Created once in init(); the scope is shared by every callback, while functions run in the
	 * Context that the calling client's thread entered. destroy() clears them.
	 */
	private Context cx ;
	private ScriptableObject scope ;
	/**
	 * Defaults to UTF-8; importSource reads further files with the same encoding.
	 */
	private String encoding;
	/**
	 * Defaults to "normal"; only "stacktrace" changes how reportError prints.
	 */
	private String debug;
	
	
	public void init(List linkedSocklets) {
		try {
			// If this fails, cx and scope stay null, and the first scope access below throws into
			// the outer catch, which reports the error and exits.
			cx = Context.enter(null);
			scope = new ImporterTopLevel(cx);
		}catch(Exception e){
			e.printStackTrace();
		}
		encoding = getInitParam("sourceEncoding");
		if(encoding==null)
			encoding="UTF-8";
		debug = getInitParam("debug");
		if(debug==null)
			debug = "normal";
		String fileName = getInitParam("source");
		// With no source, or a read failure, no file code is evaluated, so every handler falls
		// back to its default.
		String script = "";
		if(fileName!=null)
			try{
				script = loadFile(fileName,encoding);
				System.out.println(new StringBuffer("  スクリプト'").append(fileName).append("'を初期化中です。").toString());
			}catch(Exception e){
				System.out.println(new StringBuffer("  スクリプト'").append(fileName).append("'を読み込めません。").toString());
			}
		try{
			// Bound before evaluation so that top-level script code can already use `application`.
			scope.put("application",scope,this);
			String[] names = { "sync" };
			// Makes the static sync method callable from scripts; DONTENUM keeps it out of
			// property enumeration.
			scope.defineFunctionProperties(names, RhinoJsSocklet.class,
						ScriptableObject.DONTENUM);
			cx.evaluateString(scope, script, fileName, 1, null);
			// Defaults are compiled only for names that are not functions after the script ran.
			// The default onConnect sends "+OK" and accepts every client, onCommand broadcasts the
			// command to all clients and returns true, and onSockletLink refuses every link.
			if(!(get("onInit") instanceof Function)){
				System.out.println("      onInitが未定義です。");
				cx.evaluateString(scope, "function onInit(){}", fileName, 1, null);
			}
			if(!(get("onConnect") instanceof Function)){
				System.out.println("      onConnectが未定義です。");
				cx.evaluateString(scope, "function onConnect(client){client.send(\"+OK\");return true;}", fileName, 1, null);
			}
			if(!(get("onDisconnect") instanceof Function)){
				System.out.println("      onDisconnectが未定義です。");
				cx.evaluateString(scope, "function onDisconnect(client){}", fileName, 1, null);
			}
			if(!(get("onCommand") instanceof Function)){
				System.out.println("      onCommandが未定義です。");
				cx.evaluateString(scope, "function onCommand(client,command){application.sendToAllClients(command);return true;}", fileName, 1, null);
			}
			if(!(get("onDestroy") instanceof Function)){
				cx.evaluateString(scope, "function onDestroy(){}", fileName, 1, null);
			}
			if(!(get("onSockletLink") instanceof Function)){
				cx.evaluateString(scope, "function onSockletLink(from){return false;}", fileName, 1, null);
			}
			// onInit receives the linkedSocklets list, which the script can fill through
			// addSocklet or addScriptSocklet.
			call("onInit",new Object[]{linkedSocklets});
			// Leaves the Context entered at the start of init; the catch path exits too.
			Context.exit();
		}catch(Exception e){
			reportError(e);
			Context.exit();
		}
	}
	
	
	public boolean checkConnection(SocketProcessor client) {
		try {
			Context.enter();
			Object result = call("onConnect",new Object[]{client});
			Context.exit();
			// Any result whose string form is "true" accepts, so both true and "true" work. A null
			// result, from a missing function or a failed call, gives false.
			return "true".equals(String.valueOf(result));
		} catch (Exception e) {
			reportError(e);
		}
		// Reached only after an exception, because the success path exits and returns earlier.
		Context.exit();
		return false;
	}
	
	public void preRemoveClient(SocketProcessor client) {
		try {
			Context.enter();
			call("onDisconnect",new Object[]{client});
		} catch (Exception e) {
			reportError(e);
		}
		Context.exit();
	}
	
	public boolean doCommand(SocketProcessor client, String command) {
		try {
			Context.enter();
			Object result = call("onCommand",new Object[]{client,command});
			Context.exit();
			return "true".equals(String.valueOf(result));
		} catch (Exception e) {
			reportError(e);
			Context.exit();
			return false;
		}
	}
	
	public void destroy() {
		try {
			Context.enter();
			call("onDestroy",new Object[0]);
		} catch (Exception e) {
			reportError(e);
		}
		// Cleared after onDestroy has run. Later calls then fail inside call(), which reports the
		// error and returns null, so for example checkConnection answers false.
		cx = null;
		scope = null;
		Context.exit();
	}
	
	public boolean allowAccessFromOtherSocklet(Socklet from) {
		try {
			Context.enter();
			Object result = call("onSockletLink",new Object[]{from});
			Context.exit();
			return "true".equals(String.valueOf(result));
		} catch (Exception e) {
			reportError(e);
			Context.exit();
			return false;
		}
	}
	
	/**
	 * 他のソースファイルを読み込みます。
	 * 
	 * @param fileName 読み込むファイル名
	 * @return 正常に読み込みが終了した場合はtrueを返します。<br>
	 * 			異常があれば、falseを返します。
	 * @see Configuration#getAbsolutePath(String)
	 */
	public boolean importSource(String fileName){
		try {
			String script = loadFile(fileName,encoding);
			// Uses the Context the current thread entered, so it works only during init or a
			// callback. The code is evaluated into the shared scope, so its functions become
			// visible to later calls.
			Context.getCurrentContext().evaluateString(scope,script,fileName,1,null);
			return true;
		} catch (Exception e) {
			reportError(e);
			return false;
		}
	}
	
	/**
	 * ソ−クレットを追加します。
	 * 
	 * SockletLink機能を使う時に、ソックレットをlinkedSocklets<br>
	 * に追加します。
	 * @param links addSocklet機能で呼び出した時にinitのパラメータに<br>
	 * 		渡される引数
	 * @param sockletName ソックレットの名前
	 * @param className クラス名
	 */
	public void addSocklet(List links,String sockletName,String className){
		SockletDeployInfo appinfo = copyInfo(sockletName,className);
		links.add(appinfo);
	}

	/**
	 * スクリプトソックレットを追加します。
	 * 
	 * SockletLink機能を使う時に、ソックレットをlinkedSocklets<br>
	 * に追加します。
	 * @param links addSocklet機能で呼び出した時にinitのパラメータに<br>
	 * 		渡される引数
	 * @param sockletName ソックレットの名前
	 * @param fileName スクリプトファイル名
	 */
	public void addScriptSocklet(List links,String sockletName,String fileName){
		// Links a new Rhino script socklet whose "source" init parameter is the given file.
		SockletDeployInfo appinfo = copyInfo(sockletName,"jp.belrelio.gpss.system.RhinoJsSocklet");
		appinfo.setInitParam("source",fileName);
		links.add(appinfo);
	}
	
	
	/**
	 * Returns null when the name is not bound to a function or the call threw. The scope serves as
	 * both scope and `this`.
	 */
	public Object call(String functionName,Object[] args){
		try {
			Object func = scope.get(functionName,scope);
			if(func instanceof Function)
				return ((Function) func).call(Context.getCurrentContext(), scope, scope, args);
		} catch (Exception e) {
			reportError(e);
		}
	    return null;
	}
	
	public Object get(String variableName){
		try {
			return scope.get(variableName,scope);
		} catch (Exception e) {
			reportError(e);
		}
	    return null;
	}
	
	public void send(String message){
		sendToAllClients(message);
	}
	
	
	public void send(String message,String condition){
		sendToClients(message,condition);
	}
	
	public void send(String message,Finder finder){
		sendToClients(message,finder);
	}
	
	public void send(String message,SocketProcessor client){
		client.send(message);
	}
	
	/**
	 * Elements that are not SocketProcessors are skipped silently.
	 */
	public void send(String message,Object[] clients){
		for(int i=0;i<clients.length;i++)
			if(clients[i] instanceof SocketProcessor)
				((SocketProcessor)clients[i]).send(message);
	}
	
	/**
	 * Returned as arrays so that scripts can index them directly.
	 */
	public Object[] getUsers(){
		return getAllClients().toArray();
	}
	
	public Object[] getUsers(String condition){
		return getClients(condition).toArray();
	}
	
	public Object[] getUsers(Finder finder){
		return getClients(finder).toArray();
	}
	
	/**
	 * Called by Rhino for the script function `sync`. One function argument is wrapped on its own;
	 * a second argument is passed along to the wrapper. Any other shape throws a script runtime
	 * error.
	 */
	public static Object sync(Context cx, Scriptable thisObj, Object[] args, Function funObj){
        if (args.length == 1 && args[0] instanceof Function)
        	return new SynchronizedFunction((Function)args[0]);
        if (args.length == 2 && args[0] instanceof Function)
        	return new SynchronizedFunction((Function)args[0],args[1]);
        throw reportRuntimeError("msg.sync.args");
	}
	
    static RuntimeException reportRuntimeError(String msgId) {
        // Looks up the message text for the id in ToolErrorReporter and wraps it as a Rhino
        // runtime error, which the caller throws.
        String message = ToolErrorReporter.getMessage(msgId);
        return Context.reportRuntimeError(message);
    }
	
	
	private String loadFile(String fileName, String encoding) throws IOException {
		// Relative names are resolved through Configuration. Lines are rejoined with "\n", so
		// "a\r\nb" becomes "a\nb\n". A read error is thrown to the caller.
		fileName = Configuration.getAbsolutePath(fileName).getAbsolutePath();
		String result = "";
		FileInputStream in = new FileInputStream(fileName);
		try{
			BufferedReader fr = new BufferedReader(new InputStreamReader(in,encoding));
			for(String inLine = fr.readLine();inLine != null;inLine = fr.readLine()){
				result+=inLine+"\n";
			}
		}finally{
			// Closing the file stream also ends reading through the reader chain wrapped around
			// it.
			in.close();
		}
		return result;
	}
	
	
	private void reportError(Exception e){
		// Any other debug value prints only the exception's string form.
		if(debug.equals("stacktrace"))
			e.printStackTrace();
		else
			System.out.println(e);
	}
	
}
