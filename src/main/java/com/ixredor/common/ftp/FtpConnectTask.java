/*
 * Retryable connection of the session's FTPClient to a host. It keeps the server's reply code as
 * the task result and overrides retry-failure handling with a no-op.
 */
package com.ixredor.common.ftp;

import com.ixredor.common.web.domain.retry.RetryException;
import com.ixredor.common.web.domain.retry.RetryPolicy;

import lombok.SneakyThrows;

import org.apache.commons.net.ftp.FTPClient;

public final class FtpConnectTask extends ReconnectingFtpTask {
	
	private String host;
	/**
	 * Stays 0 until a connect succeeds, so 0 from getResult means no reply code was read.
	 */
	private int replyCode = 0;
	
	public FtpConnectTask(final FtpSession session,
			final RetryPolicy retryPolicy, final String host) {
		super(session, retryPolicy);
		this.host = host;
	}
	
	@Override
	@SneakyThrows
	protected final void perform() {
		final FTPClient ftp = getSession().getClient();
		try {
			ftp.connect(host);
			replyCode = ftp.getReplyCode();
		} catch (final Exception e) {
			// Any exception becomes a RetryException, which SneakyThrows lets leave perform
			// without being declared.
			throw new RetryException("Problem connecting to ftp host: " + host, e);
		}
	}
	
	/**
	 * No-op.
	 */
	@Override
	protected final void onRetryFailure(final RetryException e) {
		// do nothing
	}
	
	@Override
	public final Object getResult() {
		// Autoboxed to Integer, so callers cast the Object result back to read the code.
		return replyCode;
	}
}
