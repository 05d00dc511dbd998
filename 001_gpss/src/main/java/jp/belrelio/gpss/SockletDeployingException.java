/*
 * Checked exception for a socklet deployment that fails for any reason.
 */
package jp.belrelio.gpss;

/**
 * サーバーへのSockletのデプロイ時に何らかの原因で失敗した場合に発生する例外クラスです。
 */

public class SockletDeployingException extends SockletException {
    public SockletDeployingException() {
        super();
    }

    public SockletDeployingException(String msg) {
        super(msg);
    }
}
