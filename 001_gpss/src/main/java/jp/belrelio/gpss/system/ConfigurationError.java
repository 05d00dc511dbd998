package jp.belrelio.gpss.system;

/**
 * 設定関連のエラーを表すクラスです。
 * 主に設定ファイルの不正などを伝えるために利用します。
 */
@SuppressWarnings("serial")
public class ConfigurationError extends Exception
{
	/**
	 * コンストラクタ。
	 * @param message エラーメッセージ
	 */
	public ConfigurationError(String message)
	{
		// Only the message is kept. Callers fold the cause's text into it.
		super(message);
	}
}
