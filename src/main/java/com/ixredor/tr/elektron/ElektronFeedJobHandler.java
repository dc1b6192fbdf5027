package com.ixredor.tr.elektron;

import com.ixredor.common.jobcontrol.BondMarketEventMessageManager;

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
	protected final boolean processFiles() throws Exception {
		getInstrumentMap().addFromJob(job,this);
		// The job keeps running unless every instrument is snapshot-only.
		final boolean alwaysRunning = !getInstrumentMap().containsSnapshotInstrumentsOnly();
		log.debug("Setting job to be always running: " + alwaysRunning);
		setAlwaysRunning(alwaysRunning);
		
		if(getInstrumentMap().size() > 0) {
			// Set before the session starts, so a stop that comes while it starts is kept.
			running2 = true;
			// While the job runs, listeners find it through the hub.
			BondMarketEventMessageManager.getInstance().addAsBroadcasterOrListener(this);
			try {
				if(getConverter() != null) {
					getConverter().startNewFile();
				}
				getSession().init();
				getSession().login();
				getSession().refreshWatches();
				// Loops until stopApp clears the flag, or until a snapshot-only job has no
				// instrument left; volatile lets a change from another thread reach this loop.
				while(running2 && (alwaysRunning || getInstrumentMap().size() > 0)) {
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
				BondMarketEventMessageManager.getInstance().removeAsBroadcasterOrListener(this);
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

	/**
	 * The job-control service stops the job through this.
	 */
	@Override
	public void stop() {
		stopApp();
	}
}
