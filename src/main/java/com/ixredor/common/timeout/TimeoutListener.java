/*
 * Callback that WatchdogTask invokes once its time limit has passed without a cancel.
 */
package com.ixredor.common.timeout;

public interface TimeoutListener {
	public void timedOut();
}
