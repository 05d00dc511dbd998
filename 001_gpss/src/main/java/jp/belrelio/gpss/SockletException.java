/*
 * Checked base exception for errors during socklet processing.
 */
package jp.belrelio.gpss;

/**
 * Sockletでの処理時に発生する例外クラスです。
 */
public class SockletException extends Exception {
    public SockletException() {
        super();
    }

    public SockletException(String msg) {
        super(msg);
    }
}
