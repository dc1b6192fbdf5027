/*
 * Runs on its own thread and checks the clock about once a second. It calls the listener once if
 * more than the limit has passed since construction, unless cancel() ran first.
 */
package com.ixredor.common.timeout;

public final class WatchdogTask implements Runnable {
	private TimeoutListener listener = null;
	private long timeoutMillis;
	private volatile boolean running = true;
	private long lastCheckTime = 0L;
	private boolean timedOut = false;
	private volatile boolean cancelled = false;
	
	public WatchdogTask(TimeoutListener listener, long timeoutMillis) {
		this.listener = listener;
		this.timeoutMillis = timeoutMillis;
		this.lastCheckTime = System.currentTimeMillis();
	}

	@Override
	public final void run() {
		while (running) {
			// The test is strictly greater: with a 5000 ms limit, exactly 5000 ms elapsed keeps
			// waiting. The one-second sleep means the timeout can be noticed up to a second late.
			if (System.currentTimeMillis() - this.lastCheckTime > this.timeoutMillis) {
				timedOut = true;
				running = false;
			} else {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {}
			}
		}
		// The listener is skipped if cancel() arrived after the loop saw the timeout but before
		// this point. It is also skipped if cancel() ended the loop first, because timedOut is
		// then false.
		if (timedOut && !cancelled && (listener != null)) this.listener.timedOut();
	}
	
	public final void cancel() {
		cancelled = true;
		running = false;
	}
}
