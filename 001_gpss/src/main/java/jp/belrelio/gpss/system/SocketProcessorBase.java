package jp.belrelio.gpss.system;

import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Set;

import jp.belrelio.gpss.AttributeException;
import jp.belrelio.gpss.Progress;
import jp.belrelio.gpss.SocketProcessor;
import jp.belrelio.gpss.Socklet;
import jp.belrelio.gpss.util.PseudoUUID;

/**********************************************************************
 * クライアント情報を保持するソケットプロセッサの抽象クラス。
 */
abstract class SocketProcessorBase
		extends InitParamContainerImpl
		implements SocketProcessor,Serializable

{
	private Main server;	//サーバ
	private String clientid;//このクライアントの識別ID
	
	private String encoding;//文字エンコーディング
	private String username;//ユーザ名
	private String password;//パスワード
	private String ipaddr;	//IPアドレス
	
	/**
	 * クライアント情報を初期化します。
	 * 
	 * @param server サーバインスタンス
	 * @param encoding エンコード
	 * @param buffersize 送信バッファの最大数
	 * @param ipaddr IPアドレス
	 * @throws IOException
	 * @see Main
	 */
	public SocketProcessorBase(Main server,String encoding,int buffersize,String ipaddr) throws IOException{
		this.server = server;
		// The progress logger is taken from the server once, at construction.
		progress = server.getProgress();
		this.ipaddr = ipaddr;
		// The client ID is derived from the IP address via PseudoUUID.
		setClientID(new PseudoUUID(ipaddr).toString());
		setEncoding(encoding);
		setMessagesBufferSize(buffersize);
		// Hashtable rejects null keys and values with a NullPointerException, so attributes can
		// never hold null.
		attributes = new Hashtable();
	}
	
	/**
	 * このクライアントの識別IDを取得します。
	 * 
	 * @return クライアントID
	 * @see jp.belrelio.gpss.SocketProcessor#getClientID
	 */
	public String getClientID(){
		return clientid;
	}
	
	private void setClientID(String id){
		clientid = id;
	}
	
	public String getEncoding(){
		return encoding;
	}
	
	private void setEncoding(String enc){
		encoding = enc;
	}
	
	
	/**
	 * ユーザ名を取得します。
	 * 
	 * @return ユーザ名
	 * @see #setUserName setUserName(String)
	 */
	public String getUserName(){
		return username;
	}
	
	/**
	 * ユーザ名を設定します。
	 * 
	 * @param name ユーザ名
	 * @see #getUserName getUserName()
	 */
	public void setUserName(String name){
		username = name;
	}
	
	
	/**
	 * パスワードを取得します。
	 * 
	 * @return パスワード
	 * @see #setPassword
	 */
	public String getPassword(){
		return password;
	}
	
	/**
	 * パスワードを設定します。
	 * 
	 * @param pass パスワード
	 * @see #getPassword getPassword()
	 */
	public void setPassword(String pass){
		password = pass;
	}
	
	/**
	 * IPアドレスを取得します。
	 * 
	 * @return IPアドレス
	 */
	public String getIPAddress(){
		return ipaddr;
	}

	
	/**
	 * The constructor always overwrites this default with the server's buffer size.
	 */
	private int buffermax = 30;
	/**
	 * 送信バッファに溜める最大数を登録します。
	 * 
	 * @param size バッファの最大数(個数)
	 */
	public void setMessagesBufferSize(int size){
		buffermax = size;
	}
	
	/**
	 * Package-private; only the setter is public.
	 */
	int getMessagesBufferSize(){
		return buffermax;
	}
	
	
	private Socklet application = null;
	
	Socklet getApplication(){
		return application;
	}
	
	public void setApplication(Socklet app){
		application = app;
	}
	
	
	/* 基本属性保持機能 */
	private Hashtable attributes = null;	//属性保持ハッシュ
	
	public void setAttribute(Object key,Object value){
		attributes.put(key,value);
	}
	
	public Object getAttribute(Object key){
		return attributes.get(key);
	}
	
	public Set getAttributes(){
		return attributes.entrySet();
	}
	
	public boolean containsAttributeKey(Object key){
		return attributes.containsKey(key);
	}
	
	public Set getAttributeKeys(){
		return attributes.keySet();
	}
	
	public Object removeAttribute(Object key){
		return attributes.remove(key);
	}
	
	/* 拡張属性保持機能 */
	
	/**
	 * intで属性を登録します。
	 * 
	 * @param key キー
	 * @param value 値
	 */
	public final void setAttribute(Object key,int value){
		// Values are boxed, and the typed getters require the same box type. A value stored as int
		// makes getAttributeLong throw AttributeException, and a missing key throws too.
		attributes.put(key,new Integer(value));
	}
	
	/**
	 * int値の属性取得をします。
	 * 
	 * @param key 属性キー
	 * @return int値
	 * @throws AttributeException 指定されたキーがint型ではない。
	 */
	public final int getAttributeInt(Object key)throws AttributeException{
		Object ret = attributes.get(key);
		if(ret instanceof Integer)
			return ((Integer)ret).intValue();
		throw new AttributeException("指定された属性("+key+")はint型ではありません。");
	}
	
	public final void setAttribute(Object key,long value){
		attributes.put(key,new Long(value));
	}
	
	/**
	 * long値の属性取得をします。
	 * 
	 * @param key 属性キー
	 * @return long値
	 * @throws AttributeException 指定されたキーがlong型ではない。
	 */
	public final long getAttributeLong(Object key)throws AttributeException{
		Object ret = attributes.get(key);
		if(ret instanceof Long)
			return ((Long)ret).longValue();
		throw new AttributeException("指定された属性("+key+")はlong型ではありません。");
	}
	
	public final void setAttribute(Object key,double value){
		attributes.put(key,new Double(value));
	}
	
	/**
	 * double値の属性取得をします。
	 * 
	 * @param key 属性キー
	 * @return double値
	 * @throws AttributeException 指定されたキーがdouble型ではない。
	 */
	public final double getAttributeDouble(Object key)throws AttributeException{
		Object ret = attributes.get(key);
		if(ret instanceof Double)
			return ((Double)ret).doubleValue();
		throw new AttributeException("指定された属性("+key+")はdouble型ではありません。");
	}
	
	public final void setAttribute(Object key,boolean value){
		attributes.put(key,new Boolean(value));
	}
	
	/**
	 * boolean値の属性取得をします。
	 * 
	 * @param key 属性キー
	 * @return boolean値
	 * @throws AttributeException 指定されたキーがboolean型ではない。
	 */
	public final boolean getAttributeBoolean(Object key)throws AttributeException{
		Object ret = attributes.get(key);
		if(ret instanceof Boolean)
			return ((Boolean)ret).booleanValue();
		throw new AttributeException("指定された属性("+key+")はboolean型ではありません。");
	}
	
	
	private Progress progress;
	
	Progress getProgress(){
		return progress;
	}
	
	/**
	 * "キー=値" 形式の文字列を分解して初期設定を一つ登録します。
	 * 
	 * @param keyvalue 初期設定文字列
	 * @return 登録した値。登録できなければnull
	 */
	String addInitParam(String keyvalue){
		if(keyvalue==null||keyvalue.length()==0)
			return null;
		String value;
		int idx = keyvalue.indexOf("=");
		// The key must be non-empty, so no "=" or a leading "=" returns null.
		if(idx<=0) return null;
		// The split is at the first "=": "a=b=c" gives key "a" and value "b=c", and "k=" gives an
		// empty value.
		value = keyvalue.substring(idx+1);
		addInitParam(keyvalue.substring(0,idx),value);
		return value;
	}
	
	
	/**
	 * 初期コマンドをサーバに処理させます。
	 * 
	 * @param command コマンド
	 */
	void doInitialCommand(String command){
		server.doInitialCommand(this,command);
	}
	
	/**
	 * このクライアントが属しているソックレットを<br>
	 * システムコマンドソックレットに通知します。
	 */
	void notifyToSystemCommandSocklet(){
		// Passes the socklet set through setApplication, which is null until that is called.
		server.notifyToSystemCommandSocklet(application);
	}
	
	
	/**
	 * このクライアントへメッセージを送信します。
	 * 
	 * @param message 送信するメッセージ
	 * @return 送信に成功すればtrue、失敗すればfalse。
	 */
	public abstract boolean send(String message);
	
	
	/**
	 * メッセージ処理をやめさせるために、強制終了させる。
	 * 
	 * <p>そのため以後、このクライアントインスタンスは一切使用できない。</p>
	 */
	public abstract void terminate();
	
	/**
	 * メッセージを送信して終了します。
	 * 
	 * <p>そのため以後、このクライアントインスタンスは一切使用できない。</p>
	 * 
	 * @param closeMessage 送信するメッセージ
	 */
	public abstract void terminate(String closeMessage);
	
	
	/**
	 * このクライアントが終了しているかを返します。
	 * 
	 * @return 終了していればtrue、そうでなければfalseを<br>
	 * 		返します。
	 */
	public abstract boolean isTerminated();
	
	
}
