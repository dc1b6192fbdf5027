/*
 * AuthException raised when the SSO page limit is reached; authenticate treats it as rejected
 * credentials.
 */
package com.ixredor.common.auth.sso;

public final class SsoLoopException extends AuthException {
	public SsoLoopException() {
		super("SSO Authentication Problem: Too many pages have been fetched. We may be in an endless cycle.");
	}
}
