package jp.belrelio.gpss.system;

import java.util.List;

/**
 * 初期化パラメータを格納する各参照に使われるインターフェースです。
 *
 */
public interface InitParamContainer {

	/**
	 * 初期化パラメータ値を取得します
	 * @param name 初期化パラメータ名
	 * @return 初期化パラメータ値

	 */
	public String getInitParam(String name);

	/**
	 * 初期化パラメータ値のリストを取得します
	 * @param name 初期化パラメータ名
	 * @return 初期化パラメータ値のリスト
	 */
	public List getInitParams(String name);

	/**
	 * 初期化パラメータのリストを取得します
	 * @return 初期化パラメータのリスト
	 */
	public List getInitParams();

	/**
	 * 初期化パラメータ名のリストを取得します
	 * @return 初期化パラメータ名のリスト
	 */
	public List getInitParamKeys();
	
	/**
	 * 指定の初期化パラメータを設定しているかを参照します。
	 * 
	 * @param name 初期化パラメータ名
	 * @return true:そのパラメータを設定している false:設定していない
	 */
	public boolean hasInitParam(String name);
	
}
