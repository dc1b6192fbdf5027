/*
 * One-shot login through the session's FTPClient that returns whether the server accepted the
 * credentials.
 */
package com.ixredor.common.ftp;

import java.io.IOException;

import lombok.SneakyThrows;

import org.apache.commons.net.ftp.FTPClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginOperation extends FtpOperation {
	
	private static final Logger LOG = LoggerFactory
			.getLogger(LoginOperation.class);
	
	private String user;
	private String password;
	/**
	 * Stays false when login throws, so getResult then reports no login.
	 */
	private Boolean loggedIn = false;
	
	public LoginOperation(final FtpSession session, final String user,
			final String password) {
		super(session);
		this.user = user;
		this.password = password;
	}
	
	@Override
	@SneakyThrows
	protected final boolean perform() {
		LOG.info("Logging in as: " + user);
		
		final FTPClient c = getSession().getClient();
		try {
			// The client returns false for rejected credentials instead of throwing.
			loggedIn = c.login(user, password);
		} catch (final IOException e) {
			// initCause attaches the IOException because the message-only constructor is used
			// here. It returns Throwable, hence the cast back to FtpException.
			throw (FtpException) new FtpException("Problem logging in as: " + user)
					.initCause(e);
		}
		return loggedIn;
	}
	
	@Override
	public final Object getResult() {
		return loggedIn;
	}
	
}
