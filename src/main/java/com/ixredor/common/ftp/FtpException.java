/*
 * Checked exception for FTP failures. The operations throw it, and the tasks catch it and wrap it
 * in RetryException for the retry policy.
 */
package com.ixredor.common.ftp;

public final class FtpException extends Exception {

	public FtpException() {
		super();
	}

	public FtpException(final String msg) {
		super(msg);
	}

	private FtpException(final Throwable cause) {
		super(cause);
	}

	public FtpException(final String msg, final Throwable cause) {
		super(msg, cause);
	}

	private FtpException(final String msg, final Throwable cause,
		final boolean enableSuppression, final boolean writableStackTrace) {
		super(msg, cause, enableSuppression, writableStackTrace);
	}

}
