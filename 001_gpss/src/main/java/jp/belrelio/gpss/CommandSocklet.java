package jp.belrelio.gpss;

import java.lang.reflect.Method;

/**
 * 受信したメッセージをコマンドとして解析し、コマンド名ごとのメソッドを呼び分けるSockletの基底クラスです。<br>
 * コマンド"move"に対しては、public boolean cmdMove(...)が呼び出されます。
 * 引数の型と値は{@link #parseCommand}が返す{@link CommandInfo}で決まります。<br>
 * 処理メソッドの戻り値がfalseの場合、クライアントとの接続は終了します。
 */
public abstract class CommandSocklet extends GeneralSocklet {

	/**
	 * メッセージをコマンド情報に解析します。
	 * @param client SocketProcessor
	 * @param message 受信したメッセージ
	 * @param parsedMessage {@link #preProcess}の結果
	 * @return コマンド情報。解析できなかった場合は null
	 */
	protected abstract CommandInfo parseCommand(SocketProcessor client, String message, Object parsedMessage);

	/**
	 * コマンド解析の前処理です。結果はparseCommandとコマンド処理メソッドに渡されます。
	 * @param client SocketProcessor
	 * @param command 受信したメッセージ
	 * @return 前処理結果(デフォルトは null)
	 * @throws SockletException クライアントとの接続を終了する場合
	 */
	public Object preProcess(SocketProcessor client, String command) throws SockletException {
		return null;
	}

	/**
	 * 処理メソッドが定義されていないコマンド、または解析できないメッセージを受信した場合に呼び出されます。
	 * デフォルトはログに記録して接続を続けます。
	 * @param client SocketProcessor
	 * @param command コマンド名(解析できない場合はメッセージ)
	 * @param params コマンド処理メソッドに渡すはずだった引数(解析できない場合は null)
	 * @return 接続を続ける場合はtrue
	 */
	public boolean cmdUndefined(SocketProcessor client, String command, Object[] params) {
		log("Undefined command : " + command);
		return true;
	}

	public boolean doCommand(SocketProcessor client, String message) {
		try {
			CommandInfo cmd = parseCommand(client, message, preProcess(client, message));
			if (cmd == null) {
				return cmdUndefined(client, message, null);
			}
			String name = cmd.name;
			if (name.length() > 0) {
				name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
			}
			Method method = null;
			try {
				method = getClass().getMethod("cmd" + name, cmd.type);
			}
			catch (NoSuchMethodException e) {
				return cmdUndefined(client, cmd.name, cmd.params);
			}
			return ((Boolean)method.invoke(this, cmd.params)).booleanValue();
		}
		catch (SockletException e) {
			log(e.getMessage(), Progress.WARN);
			return false;
		}
		catch (Throwable e) {
			log("Command failure : " + message, e);
			return false;
		}
	}
}
