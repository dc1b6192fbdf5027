/*
 * Checked exception whose constructors each pass their arguments unchanged to the matching
 * Exception constructor, so it carries a message and cause like any Exception.
 */
package com.ixredor.tr.elektron;

public class ElektronException extends Exception {

	public ElektronException() { super(); }

	public ElektronException(String message , Throwable cause , boolean enableSuppression , boolean writableStackTrace) {
		super(message,cause,enableSuppression,writableStackTrace);
	} /* endcon */

	public ElektronException(String message , Throwable cause) {
		super(message,cause);
	} /* endcon */

	public ElektronException(String message) { super(message); }

	public ElektronException(Throwable cause) { super(cause); }

}
