/*
 * Abstract base for script-backed socklets that keeps the language extension and script file;
 * Main's restartSocklet reads them and copies them onto the replacement.
 */
package jp.belrelio.gpss.system;

import java.io.File;

import jp.belrelio.gpss.GeneralSocklet;

/**
 * スクリプトを配備しているソックレットです。
 * 
 * このクラスは内部用クラスであり、ユーザが利用する
 * 必要はありません。
 */
public abstract class ScriptSocklet extends GeneralSocklet{

	private String extention; // この言語が使う拡張子
	private File file; 		// スクリプトファイル
	
	String getExtention(){ return extention; }
	void setExtention(String ext){ extention = ext; }
	
	File getScriptFile(){ return file; }
	void setScriptFile(File scriptFile){ file = scriptFile; }
	
}
