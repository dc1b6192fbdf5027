/*
 * Runs a session's event loop on its own thread until stop is called, then cleans up the session;
 * an exception ends the loop and is kept for getException.
 */
package com.ixredor.tr.elektron.client;

import com.ixredor.tr.elektron.ElektronSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElektronClientRunnable implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(ElektronClientRunnable.class);

	private volatile boolean running = false;

	private volatile boolean stopRequested = false;
	
	private ElektronSession session;
	
	private Exception exception = null;

	public ElektronClientRunnable(ElektronSession session) {
		this.session = session;
	}

	@Override
	public void run() {
		try {
			setRunning(true);
			// Both flags are volatile, so a stop from another thread is seen at the next check,
			// after the current dispatchEvents call returns.
			while (running && !stopRequested) {
				session.dispatchEvents();
			}
		} catch (Exception e){
			logger.error("Problem while running client.", e);
			exception = e;
		} finally {
			/** try to cleanup the session always, even after an exception. */
			session.cleanup();
		}
	}

	public void stop() {
		stopRequested = true;
		setRunning(false);
	}
	
	private synchronized void setRunning(boolean running) {
		this.running = running;
	}
	
	public Exception getException() {
		return exception;
	}
}
