package jp.belrelio.gpss;

/**
 * {@link CommandSocklet}が呼び出すコマンド処理メソッドの情報です。
 * メソッド名は"cmd" + 先頭を大文字にしたコマンド名になります。
 */
public class CommandInfo {
	/** コマンド名 */
	public String name;
	/** コマンド処理メソッドの引数の型 */
	public Class[] type;
	/** コマンド処理メソッドに渡す引数 */
	public Object[] params;
}
