/*
 * Downloads one remote file through the session's FTPClient into either a local file or a
 * caller-supplied stream, chosen by the constructor used. perform stores the outcome in
 * transferred, which getResult returns, and a download to a local file that fails for any reason
 * deletes the partial file.
 */
package com.ixredor.common.ftp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import lombok.SneakyThrows;

import org.apache.commons.net.ftp.FTPClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetFileOperation extends FtpOperation {

	private static final Logger LOG = LoggerFactory
		.getLogger(GetFileOperation.class);

	private String remoteName;
	private File localFile = null;
	private OutputStream outputStream = null;
	/**
	 * Starts false so the cleanup in perform treats an exception thrown before retrieval completes
	 * as a failed transfer.
	 */
	private Boolean transferred = false;

	public GetFileOperation(final FtpSession session,
		final String remoteName, final File localFile) {
		super(session);
		this.remoteName = remoteName;
		this.localFile = localFile;
	}

	public GetFileOperation(final FtpSession session,
		final String remoteName, final OutputStream outputStream) {
		super(session);
		this.remoteName = remoteName;
		this.outputStream = outputStream;
	}

	@Override
	@SneakyThrows
	protected final boolean perform() {
		LOG.info("Getting file, " + remoteName + ", via ftp.");

		final FTPClient c = getSession().getClient();
		try {
			// Each constructor sets only one target, and the local file is checked first.
			if (localFile != null) {
				final BufferedOutputStream fos = new BufferedOutputStream(
					new FileOutputStream(localFile));
				// This stream was opened here, so it is closed here even when retrieveFile throws.
				// A caller-supplied stream is left open for the caller.
				try {
					transferred = c.retrieveFile(remoteName, fos);
					if (!transferred) {
						LOG.warn("File retrieval failed with reply: "
							+ c.getReplyString());
					}
				} finally {
					try {
						fos.close();
					} catch (final IOException e) {
						// ignored.
					}
				}
			} else if (outputStream != null) {
				// retrieveFile's false result is returned without the reply-string warning that
				// the file branch logs.
				transferred = c.retrieveFile(remoteName, outputStream);
			} else {
				// Reached only when the stream constructor received null. FtpException is not an
				// IOException, so it passes the catch below and escapes via SneakyThrows.
				throw new FtpException("Nothing to write to.");
			}
		} catch (final IOException e) {
			throw new FtpException("Problem getting file from ftp server.", e);
		} finally {
			// Runs after false results and exceptions alike, so a half-written local file does not
			// remain after a failure.
			if (!transferred && localFile != null && localFile.exists()) {
				localFile.delete();
			}
		}
		return transferred;
	}

	@Override
	public final Object getResult() {
		return transferred;
	}
}
