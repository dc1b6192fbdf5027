/*
 * Retryable download of one remote file via FtpSession.retrieve into a local file or a stream. It
 * records success through setSuccess and then checks it for the FtpTask base.
 */
package com.ixredor.common.ftp;

import com.ixredor.common.web.domain.retry.RetryException;
import com.ixredor.common.web.domain.retry.RetryPolicy;

import java.io.File;
import java.io.OutputStream;

public final class GetFileTask extends FtpTask {
	
	private String remoteName;
	/**
	 * Exactly one of localFile and outputStream is set, depending on the constructor used; the
	 * other stays null.
	 */
	private File localFile = null;
	private OutputStream outputStream = null;
	
	public GetFileTask(final FtpSession session, final String remoteFileName,
			final File localFile, final RetryPolicy retryPolicy,
			final boolean failOnError) {
		super(session, retryPolicy, failOnError);
		remoteName = remoteFileName;
		this.localFile = localFile;
	}
	
	public GetFileTask(final FtpSession session, final String remoteFileName,
			final OutputStream outputStream, final RetryPolicy retryPolicy,
			final boolean failOnError) {
		super(session, retryPolicy, failOnError);
		remoteName = remoteFileName;
		this.outputStream = outputStream;
	}
	
	@Override
	protected final void perform() throws RetryException {
		try {
			// The local file is checked first. Passing null to the chosen constructor leaves both
			// targets null and falls through to the error branch.
			if (localFile != null) {
				setSuccess(getSession().retrieve(remoteName, localFile, null,
						false));
			} else if (outputStream != null) {
				setSuccess(getSession().retrieve(remoteName, outputStream, null,
						false));
			} else {
				// Thrown inside the try so that a missing target is also reported as a
				// RetryException naming the remote file.
				throw new FtpException("No output file or stream specified.");
			}
		} catch (final FtpException e) {
			throw new RetryException(
					"Problem getting file: " + remoteName, e);
		}
		
		// Skipped when an exception is thrown above, so only a retrieve that returned normally is
		// checked.
		checkSuccess("Getting file");
	}
}
