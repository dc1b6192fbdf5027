/*
 * Retryable task that changes the FTP session's working directory. It reports an FtpException as a
 * RetryException to the ReconnectingFtpTask base and its retry policy.
 */
package com.ixredor.common.ftp;

import com.ixredor.common.web.domain.retry.RetryException;
import com.ixredor.common.web.domain.retry.RetryPolicy;

public final class ChangeDirectoryTask extends ReconnectingFtpTask {
	
	private String directory;
	
	public ChangeDirectoryTask(final FtpSession session, final String directory,
			final RetryPolicy retryPolicy) {
		super(session, retryPolicy);
		this.directory = directory;
	}
	
	@Override
	protected final void perform() throws RetryException {
		try {
			getSession().changeDirectory(directory);
		} catch (final FtpException e) {
			throw new RetryException("Problem changing to directory: "
					+ directory, e);
		}
	}
}
