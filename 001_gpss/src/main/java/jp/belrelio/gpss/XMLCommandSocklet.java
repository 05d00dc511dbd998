package jp.belrelio.gpss;

import jp.belrelio.gpss.util.SimpleXMLCreator;

/**
 * 受信データをXMLとして解析し、要素名をコマンド名として処理を呼び分けるソケットの基底クラス<BR>
 * コマンド処理への引数は SocketProcessor, SimpleXMLCreator, 前処理結果 の順で渡される
 *
 * @see jp.belrelio.gpss.SocketProcessor
 * @see jp.belrelio.gpss.util.SimpleXMLCreator
 */
public abstract class XMLCommandSocklet extends CommandSocklet {
	public static final Class[] clazz =
		new Class[] {SocketProcessor.class, SimpleXMLCreator.class,
			Object.class};
	/* (Non Javadoc)
	 * 
	 * 受信文字列をXMLとして解析し、ルート要素名をコマンド名とするコマンド情報を作成する。
	 * 
	 * @param client SocketProcessor
	 * @param command 受信したコマンド文字列
	 * @param preprocessObj 前処理結果
	 * @return コマンド情報。解析できなかった場合は null
	 */
	protected final CommandInfo parseCommand( SocketProcessor client,
		String command, Object preprocessObj ){

		CommandInfo cmd = new CommandInfo();
		cmd.type = clazz;
		SimpleXMLCreator xml = SimpleXMLCreator.parse( command, this );
		if( xml == null ) return null; //コマンド解析エラ─
		cmd.name = xml.getName();
		cmd.params = new Object[] {client,xml,preprocessObj};
		return cmd;
	}
}
