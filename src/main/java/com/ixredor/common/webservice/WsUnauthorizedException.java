/*
 * Subtype of WsException that WsClient.request throws for HTTP 401, so callers can catch
 * authentication failures apart from other errors. The constructors simply pass through.
 */
package com.ixredor.common.webservice;

public class WsUnauthorizedException extends WsException {
	public WsUnauthorizedException() { super(); }

	public WsUnauthorizedException(String message) { super(message); }

	public WsUnauthorizedException(Throwable cause) { super(cause); }

	public WsUnauthorizedException(String message, Throwable cause) { super(message, cause); }

	public WsUnauthorizedException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
