package com.ixredor.tr.elektron.login;

import com.ixredor.tr.elektron.ElektronException;
import com.ixredor.tr.elektron.IElektronApp;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Object for conducting the login. There is a LoginClient that will talk to
 * the Elektron environment, but we need a way to communicate the response --
 * thus, we have an ElektronLoginRunnable that runs the login in its own thread
 * and reports whether it succeeded, failed or timed out.
 */

public class ElektronLogin {
	private static final Logger logger = LoggerFactory
			.getLogger(ElektronLogin.class);

	/**
	 * This value is handed to the runnable, where a timeout of zero or less would start no
	 * watchdog at all.
	 */
	private static final long loginTimeout = 10 * 2000L; // wait up to 20 seconds for a login to succeed

	private static final String defaultUser = "root";

	private IElektronApp app = null;
	private ElektronLoginRunnable runnable;

	public ElektronLogin(IElektronApp app) {
		this.app = app;
	}

	/**
	 * Logs into the environment specified in the constructor, using the
	 * userName that was sent in.
	 * 
	 * @param userName
	 *            the user to log in as, or null for the default user
	 */
	@SneakyThrows
	public void login(String userName) {
		logger.debug("Logging in.");
		// Each call makes a new runnable, so getLoginClient returns the client from the most
		// recent login only.
		this.runnable = new ElektronLoginRunnable(this.app,
				(userName != null ? userName : ElektronLogin.defaultUser),
				ElektronLogin.loginTimeout);

		Thread thread = new Thread(this.runnable);
		thread.start();
		try {
			// This blocks the caller until the runnable's loop ends, whether by success, failure
			// or watchdog timeout.
			thread.join();
		} catch (InterruptedException e) {
			throw new ElektronException(
					"Thread problem during login.", e);
		}

		// Did the login succeed?
		if (!this.runnable.isSuccessful()) {
			// Why not?
			String message = "Login failed.";
			// A timeout also leaves successful false, so the timed-out flag is what picks the
			// message.
			if (this.runnable.isTimedOut()) {
				message = "Login timed out.";
			}
			throw new ElektronException(message);
		}
	}

	/**
	 * Invokes login(userName), using default user name.
	 * 
	 */
	public void login() {
		login(null);
	}

	/**
	 * Call this only after login; the runnable is created there and is null before.
	 */
	public LoginClient getLoginClient() {
		return this.runnable.getLoginClient();
	}
}
