/*
 * Command-line client that connects to the server on localhost at the given port and identifies
 * itself with the system application name. It prints the greeting, and only when the greeting
 * begins with "+" does it send one command and print one reply. Messages in both directions are
 * strings in Configuration.DEFAULT_ENCODING, each ended by a NUL byte.
 */
package jp.belrelio.gpss.system;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**********************************************************************
 * ローカルのサーバにシステムコマンドを1つ送信するコマンドラインツール。
 * 
 */
public class SystemCommander {
	
	/**
	 * 引数で指定されたポートのサーバにシステムコマンドを送信し、応答を表示します。
	 * 
	 * @param args 
	 * 	ポート番号、システムコマンド
	 */
	public static void main(String[] args) {
		// With fewer than two arguments, only the usage is printed and no connection is made.
		if(args.length<2){
			System.out.println("Usage : ");
			System.out.println("  java jp.belrelio.gpss.system.SystemCommander port command");
			System.out.println("    port    - サーバのポート番号");
			System.out.println("    command - getSockletsList, reload, restart [Socklet名], shutdown");
			return;
		}
		Socket socket = null;
		try {
			socket = new Socket("localhost",Integer.parseInt(args[0]));
			OutputStream out = socket.getOutputStream();
			InputStream in = socket.getInputStream();
			send(out,ExecutableBase.SYSTEM_APPLICATION_NAME);
			String greeting = receive(in);
			if(greeting==null) return;
			System.out.println(greeting);
			// A greeting that does not start with "+" is a refusal, so no command is sent.
			if(!greeting.startsWith("+")) return;
			send(out,args[1]);
			// shutdownとrestartには応答がなく、サーバが接続を閉じます。
			String reply = receive(in);
			if(reply!=null) System.out.println(reply);
		} catch (IOException e) {
			System.out.println(e.toString());
		} finally {
			if(socket!=null){
				try {
					socket.close();
				} catch (IOException ignore) {}
			}
		}
	}
	
	//NUL終端文字列を送信する。
	private static void send(OutputStream out,String message) throws IOException {
		out.write(message.getBytes(Configuration.DEFAULT_ENCODING));
		out.write(0);
		out.flush();
	}
	
	//NUL終端文字列を受信する。いつ届くかわからないクライアント数の通知(ntf=)は
	//読み飛ばす。接続が閉じられた場合はnull。
	private static String receive(InputStream in) throws IOException {
		String message;
		do {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			int c;
			// read returns 0 at the terminator and -1 at end of stream, and the loop stops on
			// either one.
			while((c=in.read())>0){
				buf.write(c);
			}
			// An end of stream in the middle of a message drops the partial bytes and reports that
			// the connection closed.
			if(c<0) return null;
			message = buf.toString(Configuration.DEFAULT_ENCODING);
		} while(message.startsWith("ntf="));
		return message;
	}
}
