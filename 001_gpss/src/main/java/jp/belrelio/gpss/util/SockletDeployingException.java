/*
 * Checked exception with an optional detail message passed to Exception.
 */
package jp.belrelio.gpss.util;

public class SockletDeployingException extends Exception {

	public SockletDeployingException() {
		super();
	}

	public SockletDeployingException(String message) {
		super(message);
	}

}
