/*
 * Runs on its own thread, alternating a sleep of the current interval with a forced flushDocs on
 * the builder until stop is called.
 */
package com.ixredor.common.index;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrequencyFlusher implements Runnable {

	private final static Logger LOG = LoggerFactory.getLogger(FrequencyFlusher.class);
	private boolean running = true;
	private long intervalMillis = 0;
	private IndexBuilder builder = null;

	public FrequencyFlusher(long intervalMillis, IndexBuilder builder) {
		this.intervalMillis = intervalMillis;
		this.builder = builder;
	}

	@Override
	public void run() {

		// Make sure the thread is active
		while (running) {
			// sleep for the interval 
			try {
				Thread.sleep(intervalMillis);
			} catch (InterruptedException e) {
				// An interrupt only cuts the sleep short; the loop still flushes and keeps going.
				LOG.error("Problem sleeping thread.");
			}
			try {
				LOG.debug("Flushing docs.");
				builder.flushDocs(true);
			} catch (IndexException e) {
				LOG.error("Problem flushing solr index builder.", e);
			}

		}

	}

	/**
	 * running is checked only at the top of the loop, so the thread finishes its current sleep and
	 * one more flush before it exits.
	 */
	public final void stop() {
		LOG.debug("Stopping frequency flusher thread.");
		running = false;
	}

	public final void setInterval(long _intervalMillis) {
		this.intervalMillis = _intervalMillis;
	}
}
