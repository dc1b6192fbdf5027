/*
 * One-shot operation that deletes a remote file through the session's FTPClient and exposes
 * whether the server accepted the delete.
 */
package com.ixredor.common.ftp;

import java.io.IOException;

import lombok.SneakyThrows;

import org.apache.commons.net.ftp.FTPClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteFileOperation extends FtpOperation {
	
	private static final Logger LOG = LoggerFactory
			.getLogger(DeleteFileOperation.class);
	
	private String remoteName;
	/**
	 * Null until perform runs, so getResult returns null before the first execution.
	 */
	private Boolean deleted;
	
	public DeleteFileOperation(final FtpSession session,
			final String remoteName) {
		super(session);
		this.remoteName = remoteName;
	}
	
	@Override
	@SneakyThrows
	protected final boolean perform() {
		LOG.info("Deleting file: " + remoteName);
		
		// Reset before the call so that, if deleteFile throws, getResult shows false rather than a
		// value from an earlier run.
		deleted = false;
		try {
			final FTPClient c = getSession().getClient();
			deleted = c.deleteFile(remoteName);
		} catch (final IOException e) {
			throw new FtpException("Problem deleting file from ftp server.", e);
		}
		return deleted;
	}
	
	@Override
	public final Object getResult() {
		return deleted;
	}
	
}
