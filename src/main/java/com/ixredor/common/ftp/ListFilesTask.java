/*
 * Retryable listing of the FTP session's working directory that keeps the returned FTPFile array
 * as the task result.
 */
package com.ixredor.common.ftp;

import java.io.IOException;

import lombok.SneakyThrows;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import com.ixredor.common.web.domain.retry.RetryException;
import com.ixredor.common.web.domain.retry.RetryPolicy;

public final class ListFilesTask extends ReconnectingFtpTask {
	
	/**
	 * Null until a listing succeeds, and null after a listing that only threw.
	 */
	private FTPFile[] files = null;
	
	public ListFilesTask(final FtpSession session,
			final RetryPolicy retryPolicy) {
		super(session, retryPolicy);
	}
	
	@Override
	@SneakyThrows
	protected final void perform() {
		final FTPClient ftp = getSession().getClient();
		try {
			// Lists the current working directory, so a ChangeDirectoryTask run earlier on the
			// same session decides which directory is listed.
			files = ftp.listFiles();
		} catch (final IOException e) {
			// SneakyThrows lets this RetryException leave perform, which declares no exceptions.
			throw new RetryException("Problem listing ftp files.", e);
		}
	}
	
	@Override
	public final Object getResult() {
		return files;
	}
}
