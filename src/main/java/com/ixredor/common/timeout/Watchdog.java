/*
 * Holds a listener and a time limit in milliseconds, and runs a WatchdogTask on its own thread.
 * start() builds a fresh task, so the countdown begins at start() rather than at construction.
 * cancel() reaches only the most recently started task and does nothing before start().
 */
package com.ixredor.common.timeout;

public final class Watchdog {
	private TimeoutListener listener;
	private Thread thread = null;
	private WatchdogTask task = null;
	private long stop;
	
	public Watchdog(TimeoutListener listener, long stop) {
		this.listener = listener;
		this.stop = stop;
	}

	public final void start() {
		task = new WatchdogTask(this.listener,this.stop);
		thread = new Thread(task);
		thread.start();
	}
	
	public final void cancel() {
		if (task != null) task.cancel();
	}
}
