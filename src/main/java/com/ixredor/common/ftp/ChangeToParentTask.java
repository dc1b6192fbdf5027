/*
 * Retryable task that moves the FTP session to the parent of its working directory. It reports
 * failure as a RetryException for the base class's retry policy.
 */
package com.ixredor.common.ftp;

import com.ixredor.common.web.domain.retry.RetryException;
import com.ixredor.common.web.domain.retry.RetryPolicy;

public final class ChangeToParentTask extends ReconnectingFtpTask {

	public ChangeToParentTask(final FtpSession session,
			final RetryPolicy retryPolicy) {
		super(session, retryPolicy);
	}

	@Override
	protected final void perform() throws RetryException {
		try {
			getSession().changeToParentDirectory();
		} catch (final FtpException e) {
			throw new RetryException("Problem changing to parent directory.", e);
		}
	}
}
