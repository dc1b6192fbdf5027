/*
 * Checked exception for web-service client failures raised by WsClient and WsClientParams. Each
 * constructor passes its arguments straight to Exception.
 */
package com.ixredor.common.webservice;

public class WsException extends Exception {
	public WsException() { super(); }

	public WsException(String message) { super(message); }

	public WsException(Throwable cause) { super(cause); }

	public WsException(String message, Throwable cause) { super(message, cause); }

	public WsException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
