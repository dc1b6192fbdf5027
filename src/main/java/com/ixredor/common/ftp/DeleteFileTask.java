/*
 * Retryable delete of one remote file through FtpSession.remove, recording the outcome with
 * setSuccess for the FtpTask base.
 */
package com.ixredor.common.ftp;

import com.ixredor.common.web.domain.retry.RetryException;
import com.ixredor.common.web.domain.retry.RetryPolicy;

public final class DeleteFileTask extends FtpTask {

	private String fileName;

	public DeleteFileTask(final FtpSession session, final String fileName,
		final RetryPolicy retryPolicy, final boolean failOnError) {
		super(session, retryPolicy, failOnError);
		this.fileName = fileName;
	}

	@Override
	protected final void perform() throws RetryException {
		try {
			setSuccess(getSession().remove(fileName, null, false));
		} catch (final FtpException e) {
			throw new RetryException("Problem deleting file: " + fileName, e);
		}

		// Reached only when remove returned normally. A thrown FtpException skips this check and
		// surfaces as a RetryException instead.
		checkSuccess("Deleting file");
	}
}
