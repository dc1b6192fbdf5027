/*
 * Runs one login on whichever thread calls run: it starts a watchdog when the timeout is positive,
 * sends the login request through LoginClient, then dispatches session events until something ends
 * the loop. The client reports the outcome through loginSucceeded or loginFailed, and the watchdog
 * through timedOut. All three go through finish, where only the first outcome counts.
 * ElektronLogin joins the thread and then reads isSuccessful and isTimedOut.
 */
package com.ixredor.tr.elektron.login;

import com.ixredor.common.timeout.TimeoutListener;
import com.ixredor.common.timeout.Watchdog;
import com.ixredor.tr.elektron.IElektronApp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An object that is run within a thread to handle the login (and login
 * timeout).
 */

public class ElektronLoginRunnable implements TimeoutListener, ILoginDelegate,
		Runnable {
	private static final Logger logger = LoggerFactory.getLogger(ElektronLoginRunnable.class);

	private LoginClient client;

	/**
	 * Volatile because finish can run on the watchdog thread while run's loop is reading this
	 * flag.
	 */
	private volatile boolean running = false;
	private boolean successful = false;
	private long timeout = 0L;
	private Watchdog timer = null;
	private boolean timedOut = false;
	/**
	 * Guarded by this; once true, later outcomes are ignored.
	 */
	private boolean finished = false;
	private IElektronApp app;

	public ElektronLoginRunnable(IElektronApp app, String userName, long timeout) {
		this.app = app;
		this.client = new LoginClient(app, this, userName);
		this.timeout = timeout;
	}

	@Override
	public void run() {

		// With a timeout of zero or less no watchdog starts, so the loop ends only on a client
		// callback or a dispatch exception.
		if (this.timeout > 0L) {
			this.timer = new Watchdog(this, this.timeout);
			this.timer.start();
		}

		// We begin by logging in...
		this.running = true;
		this.client.openRequest();

		// Handle events until we get a login success, failure or timeout.
		while (this.running) {
			try {
				// Dispatching delivers queued responses to LoginClient.processEvent, which calls
				// loginSucceeded or loginFailed on this same thread.
				this.app.getSession().dispatchEvents();
			} catch (Exception e) {
				logger.error(
						"Problem while logging in.", e);
				// Any exception while dispatching counts as a failed login and ends the loop.
				this.loginFailed();
			}
		}
	}

	// ---- ILoginDelegate ---------------------------------------------

	@Override
	public void loginFailed() {
		logger.debug("Login failed.");
		this.finish(false, true);
	}

	@Override
	public void loginSucceeded() {
		logger.debug("Login succeeded.");
		this.finish(true, true);
	}

	// ---- TimeoutListener --------------------------------------------

	@Override
	public void timedOut() {
		logger.debug("Login timed out.");
		synchronized (this) {
			if (this.finished) {
				return;
			}
			this.timedOut = true;
			// The watchdog is the caller here, so stopTimer is false and it is not cancelled.
			this.finish(false, false);
		}
	}

	// ---- Private ----------------------------------------------------

	private void finish(boolean successful, boolean stopTimer) {
		// The check and set happen together under the lock, so a timeout that arrives after
		// success returns early and successful stays true.
		synchronized (this) {
			if (this.finished) {
				return;
			}
			this.finished = true;
			this.successful = successful;
		}
		if (stopTimer && this.timer != null) {
			this.timer.cancel();
		}
		// Cleared outside the lock; run exits after the dispatchEvents call in progress returns.
		this.running = false;
	}

	// ---- Public -----------------------------------------------------

	public boolean isSuccessful() {
		return this.successful;
	}

	public boolean isTimedOut() {
		return this.timedOut;
	}

	public LoginClient getLoginClient() {
		return this.client;
	}
}
