package com.ixredor.tr.elektron;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the app for handling Elektron quotes processed
 * within the Metrics jobs framework.
 * 
 */
public class ElektronFeedJobHandler extends ElektronJobApp {
	private static final Logger log = LoggerFactory.getLogger(ElektronFeedJobHandler.class);
	private volatile boolean running2;
	
	public ElektronFeedJobHandler() { super(); }
	
	@Override
	protected final boolean processFiles() {
		getInstrumentMap().addFromJob(job,this);
		// The job keeps running unless every instrument is snapshot-only.
		final boolean alwaysRunning = !getInstrumentMap().containsSnapshotInstrumentsOnly();
		log.debug("Setting job to be always running: " + alwaysRunning);
		setAlwaysRunning(alwaysRunning);
		
		if(getInstrumentMap().size() > 0) {
			try {
				if(getConverter() != null) {
					getConverter().startNewFile();
				}
				getSession().init();
				getSession().login();
				running2 = true;
				// Loops until stopApp clears the flag, and volatile lets a change from another
				// thread reach this loop.
				while(running2) {
					getSession().dispatchEvents();
				}
			} catch(Exception e) {
				throw e;
			} finally {
				// Runs even when dispatching throws, so the file is finished and the session
				// cleaned up.
				if(getConverter() != null) {
					getConverter().finish(true);
				}
				getSession().cleanup();
			}
		} else {
			log.debug("Nothing to process.");
		}
		// Always false.
		return false;
	}
	
	public void stopApp() {
		running2 = false;
	}
}
