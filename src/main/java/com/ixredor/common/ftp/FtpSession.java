package com.ixredor.common.ftp;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ixredor.common.web.domain.retry.RetryPolicy;
import com.ixredor.common.web.domain.retry.RetryableAction;
import com.ixredor.common.web.options.Options;

/**
 * One connection to an FTP server, with the calls the jobs make on it.
 * <p>
 * A call given a retry policy runs as its retrying task (which reconnects after an I/O failure);
 * the task calls back here with a null policy, and that runs the one-shot operation. Failures
 * reach the caller as FtpException.
 */
public class FtpSession {

	private static final Logger LOG = LoggerFactory.getLogger(FtpSession.class);

	/**
	 * Connection option naming the server port; without it the FTP default port is used.
	 */
	public static final String PORT_OPTION = "port";

	private final FTPClient client = new FTPClient();
	private final String host;
	private final String user;
	private final String password;
	private String lastDirectory = null;

	/**
	 * A session to host:port; a port below 1 means the FTP default port.
	 */
	public FtpSession(final String host, final int port, final String user,
		final String password) {
		this.host = host;
		this.user = user;
		this.password = password;
		if (port > 0) {
			client.setDefaultPort(port);
		}
	}

	/**
	 * A session whose port comes from the job's connection options, if they name one.
	 */
	public FtpSession(final String host, final String user, final String password,
		final Options options) {
		this(host, options == null ? -1
			: Integer.parseInt(options.getProperty(PORT_OPTION, "-1").trim()), user, password);
	}

	public final FTPClient getClient() {
		return client;
	}

	/**
	 * The directory last changed to, or null.
	 */
	public final String getLastDirectory() {
		return lastDirectory;
	}

	/**
	 * Connects and logs in, both under the policy, then switches to binary transfers.
	 */
	public final void connect(final RetryPolicy policy) throws FtpException {
		final FtpConnectTask connect = new FtpConnectTask(this, policy, host);
		run(connect, "Problem connecting to ftp host: " + host);
		if (!FTPReply.isPositiveCompletion((Integer) connect.getResult())) {
			disconnect();
			throw new FtpException("Ftp host " + host + " refused the connection: "
				+ client.getReplyString());
		}
		run(new LoginTask(this, user, password, policy, true),
			"Problem logging in to ftp host " + host + " as: " + user);
		try {
			if (!client.setFileType(FTP.BINARY_FILE_TYPE)) {
				throw new FtpException("Problem setting file type.");
			}
		} catch (final IOException e) {
			throw new FtpException("Problem setting file type.", e);
		}
	}

	public final void reconnect(final RetryPolicy policy) throws FtpException {
		LOG.info("Reconnecting to ftp host: " + host);
		try {
			disconnect();
		} catch (final FtpException e) {
			LOG.debug("Ignoring failure to disconnect.", e);
		}
		connect(policy);
	}

	public final void disconnect() throws FtpException {
		if (!client.isConnected()) {
			return;
		}
		try {
			try {
				client.logout();
			} finally {
				client.disconnect();
			}
		} catch (final IOException e) {
			throw new FtpException("Problem disconnecting from ftp host: " + host, e);
		}
	}

	public final void changeDirectory(final String directory) throws FtpException {
		try {
			if (!client.changeWorkingDirectory(directory)) {
				throw new FtpException("Could not change to directory: " + directory + " ("
					+ client.getReplyString().trim() + ")");
			}
		} catch (final IOException e) {
			throw new FtpException("Problem changing to directory: " + directory, e);
		}
		lastDirectory = directory;
	}

	public final void changeDirectory(final String directory, final RetryPolicy policy)
		throws FtpException {
		run(new ChangeDirectoryTask(this, directory, policy),
			"Problem changing to directory: " + directory);
	}

	public final void changeToParentDirectory() throws FtpException {
		try {
			if (!client.changeToParentDirectory()) {
				throw new FtpException("Could not change to parent directory ("
					+ client.getReplyString().trim() + ")");
			}
			lastDirectory = client.printWorkingDirectory();
		} catch (final IOException e) {
			throw new FtpException("Problem changing to parent directory.", e);
		}
	}

	public final void changeToParentDirectory(final RetryPolicy policy) throws FtpException {
		run(new ChangeToParentTask(this, policy), "Problem changing to parent directory.");
	}

	/**
	 * Lists the given directory, or the current one when path is null.
	 */
	public final FTPFile[] listFiles(final String path, final RetryPolicy policy)
		throws FtpException {
		if (path != null) {
			changeDirectory(path, policy);
		}
		return (FTPFile[]) run(new ListFilesTask(this, policy), "Problem listing ftp files.")
			.getResult();
	}

	public final boolean retrieve(final String remoteName, final File localFile,
		final RetryPolicy policy, final boolean failOnError) throws FtpException {
		if (policy == null) {
			return (Boolean) operate(new GetFileOperation(this, remoteName, localFile));
		}
		return (Boolean) run(new GetFileTask(this, remoteName, localFile, policy, failOnError),
			"Problem getting file: " + remoteName).getResult();
	}

	public final boolean retrieve(final String remoteName, final OutputStream outputStream,
		final RetryPolicy policy, final boolean failOnError) throws FtpException {
		if (policy == null) {
			return (Boolean) operate(new GetFileOperation(this, remoteName, outputStream));
		}
		return (Boolean) run(new GetFileTask(this, remoteName, outputStream, policy,
			failOnError), "Problem getting file: " + remoteName).getResult();
	}

	public final boolean remove(final String remoteName, final RetryPolicy policy,
		final boolean failOnError) throws FtpException {
		if (policy == null) {
			return (Boolean) operate(new DeleteFileOperation(this, remoteName));
		}
		return (Boolean) run(new DeleteFileTask(this, remoteName, policy, failOnError),
			"Problem deleting file: " + remoteName).getResult();
	}

	public final boolean putFile(final String directory, final File localFile,
		final RetryPolicy policy, final boolean failOnError) throws FtpException {
		if (policy == null) {
			return (Boolean) operate(new FtpPutFile(this, directory, localFile));
		}
		return (Boolean) run(new PutFileTask(this, directory, localFile, policy, failOnError),
			"Problem putting file: " + localFile).getResult();
	}

	public final boolean renameFile(final String path, final String newPath,
		final RetryPolicy policy, final boolean failOnError) throws FtpException {
		if (policy == null) {
			return (Boolean) operate(new FtpRenameFile(this, path, newPath));
		}
		return (Boolean) run(new RenameFileTask(this, path, newPath, policy, failOnError),
			"Problem renaming file: " + path).getResult();
	}

	public final boolean renameDirectory(final String path, final String newPath,
		final RetryPolicy policy, final boolean failOnError) throws FtpException {
		if (policy == null) {
			return (Boolean) operate(new FtpRenameDirectory(this, path, newPath));
		}
		return (Boolean) run(new RenameDirectoryTask(this, path, newPath, policy, failOnError),
			"Problem renaming directory: " + path).getResult();
	}

	/**
	 * Runs a task under its policy; the RetryException it throws at the end becomes FtpException.
	 */
	private RetryableAction run(final RetryableAction task, final String message)
		throws FtpException {
		try {
			return task.execute();
		} catch (final Exception e) {
			throw new FtpException(message, e);
		}
	}

	/**
	 * Runs an operation once; operations throw FtpException unchecked, so it is passed on as is.
	 */
	private Object operate(final FtpOperation operation) throws FtpException {
		try {
			return operation.execute();
		} catch (final Exception e) {
			if (e instanceof FtpException) {
				throw (FtpException) e;
			}
			throw new FtpException("Ftp operation failed.", e);
		}
	}
}
