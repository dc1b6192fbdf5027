/*
 * Checked exception for a failed SSO form login step; it offers message and message-with-cause
 * constructors, and the cause-only one is private.
 */
package com.ixredor.common.auth.sso;

public class AuthException extends Exception {
	public AuthException() { super(); };

	public AuthException(String message) { super(message); }

	private AuthException(Throwable cause) { super(cause); }

	public AuthException(String message, Throwable cause) { super(message, cause); }
}
