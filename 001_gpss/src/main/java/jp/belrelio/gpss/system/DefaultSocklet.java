/*
 * Fallback socklet that accepts every connection, answers it with "+OK", and passes each received
 * command unchanged to sendToAllClients; initialisation and disconnect handling do nothing.
 */
package jp.belrelio.gpss.system;

import jp.belrelio.gpss.GeneralSocklet;
import jp.belrelio.gpss.SocketProcessor;

/**
 * システムデフォルト用Socklet。
 * ソケットクライアントからのコマンドを受け、
 * 全クライアントへ送信します。
 */
public class DefaultSocklet extends GeneralSocklet
{
	public DefaultSocklet()
	{
	}

	/**
	 * 初期化処理
	 */
	public void init()
	{
	}

	/**
	 * 接続時の認証
	 * 常に接続を許可し、"+OK"を送信します。
	 */
	public boolean checkConnection(SocketProcessor client)
	{
		client.send("+OK");
		return true;
	}

	/**
	 * 接続切断時の処理
	 */
	public void preRemoveClient(SocketProcessor client)
	{
		// 何もしない
	}

	/**
	 * コマンド実行時の処理
	 * 受信したコマンドを全クライアントに送信します。
	 */
	public boolean doCommand(SocketProcessor client, String command)
	{
		// 全クライアントに送信
		sendToAllClients(command);
		return true;
	}
}
