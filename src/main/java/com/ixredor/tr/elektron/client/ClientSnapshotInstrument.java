package com.ixredor.tr.elektron.client;

import com.ixredor.export.DatedXmlConverter;
import com.ixredor.jobs.JobSettings;
import com.ixredor.tr.elektron.ElektronResponseMsg;
import com.ixredor.tr.elektron.instruments.InstrumentId;

public class ClientSnapshotInstrument extends ClientStreamingInstrument {
	
	/**
	 * Set once and never cleared, so this instance forwards at most one message for its whole
	 * life.
	 */
	private volatile boolean processed = false;

	public ClientSnapshotInstrument(InstrumentId instrumentId, JobSettings settings, IElektronAppBroadcaster broadcaster) {
		super(instrumentId, settings, broadcaster);
	}

	/**
	 * Make sure that we process only one Snapshot msg.
	 */
	@Override
	public void processResponseMsg(ElektronResponseMsg msg, DatedXmlConverter datedXmlConverter) {
		if (!processed) {
			// Set before forwarding, so if forwarding throws, the message still counts as
			// processed and is not retried.
			processed = true;
			super.processResponseMsg(msg, datedXmlConverter);
		}
	}
	
	/**
	 * If msg has been processed, return true for doneProcessing()
	 */
	@Override
	public boolean doneProcessing() {
		return processed;
	}
}
