/*
 * Holds the settings of one script language: file extension, source encoding, script directory and
 * the socklet class used to run it. Only setInfomation fills them. It checks the directory first,
 * then the class, then the extension, and returns false at the first failure. Encoding is set last
 * and cannot fail, because it falls back to UTF-8.
 */
package jp.belrelio.gpss.system;

import java.io.File;

/**
 * スクリプトに関する情報を保持するクラスです。
 */
public class ScriptInfo{
	
	private String extention = null;
	/**
	 * このスクリプトの拡張子を取得します。
	 * 
	 * @return この拡張子
	 */
	public String getExtention(){
		return extention;
	}
	
	/**
	 * Rejects null or empty input and adds a leading dot, so "js" becomes ".js" while ".js" is
	 * kept as it is.
	 */
	private boolean setExtention(String ext){
		if(ext==null || ext.length()==0)
			return false;
		if(ext.charAt(0)!='.')
			ext = new StringBuffer(".").append(ext).toString();
		extention = ext;
		return true;
	}
	
	private String encoding = null;
	/**
	 * スクリプトファイルのエンコードを取得します。
	 * @return エンコード
	 */
	public String getEncoding(){
		return encoding;
	}
	
	private void setEncoding(String enc){
		if(enc==null || enc.length()==0) enc="UTF-8";
		encoding = enc;
	}
	
	private File dir = null;
	/**
	 * スクリプトファイルを配備しているディレクトリを取得<br>
	 * します。
	 * 
	 * @return ディレクトリ
	 */
	public File getDirectory(){
		return dir;
	}
	
	private boolean setDirectory(String path){
		if(path == null || path.length()==0) return false;
		// The path is resolved through Configuration. dir keeps the resolved File even when the
		// check fails, so setInfomation can print the absolute path.
		dir = Configuration.getAbsolutePath(path);
		if(!dir.exists() || !dir.isDirectory())
			return false;
		return true;
	}
	
	private Class jsclass = null;
	/**
	 * この言語が使用するクラス(1つのソックレットを表す)<br>
	 * を取得します。
	 * 
	 * @return スクリプトとして使われるクラス
	 */
	public Class getJSClass(){
		return jsclass;
	}
	
	private boolean setJSClass(String className){
		try {
			// Any Throwable, including linkage errors, leaves jsclass null and returns false.
			jsclass = Class.forName(className);
		} catch (Throwable e) {
			jsclass = null;
			return false;
		}
		return true;
	}
	
	/**
	 * スクリプトに関する情報を設定します。
	 * 
	 * @param ext 拡張子
	 * @param enc エンコード
	 * @param dir スクリプトファイルの設置場所
	 * @param jsclass スクリプト言語が使用するクラス(ソックレットクラス)
	 * @return 設定に成功すればtrue
	 */
	public boolean setInfomation(String ext,String enc,String dir,String jsclass){
		if(!setDirectory(dir)){
			System.out.println(new StringBuffer("Directory [").append(getDirectory()==null ? dir : getDirectory().getAbsolutePath()).append("] is not found...").toString());
			return false;
		}
		if(!setJSClass(jsclass)){
			setDirectory(null);
			System.out.println(new StringBuffer("Class [").append(jsclass).append("] is not found...").toString());
			return false;
		}
		if(!setExtention(ext)){
			setDirectory(null);
			setJSClass(null);
			System.out.println("Please be sure to set up an extension.");
			return false;
		}
		setEncoding(enc);
		return true;
	}
}
