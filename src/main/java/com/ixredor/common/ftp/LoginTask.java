/*
 * Retryable login through the session's FTPClient, storing whether the server accepted the
 * credentials with setSuccess and then checking it for the FtpTask base.
 */
package com.ixredor.common.ftp;

import lombok.SneakyThrows;

import org.apache.commons.net.ftp.FTPClient;

import com.ixredor.common.web.domain.retry.RetryException;
import com.ixredor.common.web.domain.retry.RetryPolicy;

public final class LoginTask extends FtpTask {

	private String user;
	private String password;

	public LoginTask(final FtpSession session, final String user,
		final String password, final RetryPolicy retryPolicy,
		final boolean failOnError) {
		super(session, retryPolicy, failOnError);
		this.user = user;
		this.password = password;
	}

	@Override
	@SneakyThrows
	protected final void perform() {
		final FTPClient ftp = getSession().getClient();
		try {
			setSuccess(ftp.login(user, password));
		} catch (final Exception e) {
			// Any exception becomes a RetryException naming the user, passed out of perform via
			// SneakyThrows.
			throw new RetryException(
				"Problem logging in to ftp host as: " + user, e);
		}

		// Reached only when login returned true or false. A thrown exception bypasses this check.
		checkSuccess("Logging in");
	}
}
