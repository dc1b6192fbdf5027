package com.ixredor.tr.elektron.instruments;

import com.ixredor.export.DatedXmlConverter;
import com.ixredor.jobs.JobSettings;
import com.ixredor.jobs.SourceTag;
import com.ixredor.jobs.SubtypeTag;
import com.ixredor.jobs.broadcast.Broadcaster;
import com.ixredor.tr.elektron.ElektronResponseMsg;

/**
 * 
 * Represents an instrument coming from the marketplace in a snapshot approach.
 *
 */
public class SnapshotInstrument extends StreamingInstrument {
	/**
	 * Set before processing begins, so a message that fails still counts as the one processed.
	 */
	private volatile boolean done = false;
	
	public SnapshotInstrument(InstrumentId id, SourceTag source, SubtypeTag subtype, String instrGroupId, JobSettings config, Broadcaster broadcaster) {
		super(id, source, subtype, instrGroupId, config, broadcaster);
	}
	
	/**
	 * Processes only the first message; any messages coming in after it
	 * are ignored.
	 */
	public void processResponseMsg(ElektronResponseMsg msg, DatedXmlConverter converter) {
		if (!done) {
			done = true;
			super.processResponseMsg(msg, converter);
		}
	}
	
	public boolean doneProcessing() {
		return done;
	}
}
