/*
 * Package-private checked exception declared by the finder builders that use the condition
 * interpreter.
 */
package jp.belrelio.gpss.util;

class FinderCreatingException extends Exception {

	public FinderCreatingException() {
		super();
	}

	public FinderCreatingException(String message) {
		super(message);
	}

}
