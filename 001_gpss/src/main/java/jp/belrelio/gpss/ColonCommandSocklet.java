/*
 * Turns each client message into a CommandInfo by splitting it at its first colon into a command
 * name and an argument. The parameter array is built in the same order as the type array, so name,
 * types and values can be dispatched together.
 */
package jp.belrelio.gpss;

/**
 * コロン(":")区切りコマンド用のSockletです。
 * クライアントから送信されたメッセージを":"区切りのコマンドとみなし、
 * ":"より前をコマンド名、":"以降をコマンド引数として解析します。<br>
 * コマンド引数(":"以降の文字列)がない場合は、nullが渡されます。
 * {@link CommandSocklet}を継承しており、コマンド駆動型のSockletの構築に有効です。<br>
 * 呼び出されるメソッドの引数は(SocketProcessor socket, String message, Object parsedMessage)です。
*/
public abstract class ColonCommandSocklet extends CommandSocklet {
	/**
	 * Handler parameter types; their order must match the params array built in parseCommand.
	 */
	public static final Class[] clazz = new Class[] {SocketProcessor.class,String.class,Object.class};

	protected final CommandInfo parseCommand(SocketProcessor client, String message,Object parsedMessage) {
		CommandInfo cmd = new CommandInfo();
		cmd.type = ColonCommandSocklet.clazz;
		String name = null, param = null;
		// Only the first colon splits: "say:a:b" gives name "say" and argument "a:b", "ping" gives
		// argument null, and ":x" gives an empty name.
		int index = message.indexOf(':');
		if (index < 0) {
			name = message;
		} else {
			name = message.substring(0,index);
			param = message.substring(index + 1);
		}

		cmd.name = name;
		cmd.params = new Object[] {client,param,parsedMessage};
		return cmd;
	}
}
