/*
 * Forwards each response message for this instrument to a broadcaster instead of handling it here,
 * so its listeners get a NEW_RESPONSE_MSG event with the message as data.
 */
package com.ixredor.tr.elektron.client;

import com.ixredor.export.DatedXmlConverter;
import com.ixredor.jobs.JobSettings;
import com.ixredor.tr.elektron.ElektronResponseMsg;
import com.ixredor.tr.elektron.instruments.InstrumentId;
import com.ixredor.tr.elektron.instruments.StreamingInstrument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientStreamingInstrument extends StreamingInstrument {
	
	private static final Logger logger = LoggerFactory.getLogger(ClientStreamingInstrument.class);
	
	private IElektronAppBroadcaster broadcaster2 = null;

	public ClientStreamingInstrument(InstrumentId instrumentId, JobSettings settings, IElektronAppBroadcaster broadcaster) {
		// Only the id and settings reach the parent; the other arguments are null, and the
		// broadcaster is kept in this class's own field.
		super(instrumentId, null, null, null, settings, null);
		this.broadcaster2 = broadcaster;		
	}

	/**
	 * Broadcasts the msg contents to any listening classes.
	 */
	@Override
	public void processResponseMsg(ElektronResponseMsg msg, DatedXmlConverter datedXmlConverter) {
		logger.debug("Processing msg for instrument: " + getId());
		broadcaster2.broadcast(IElektronAppBroadcaster.ElektronMessageType.NEW_RESPONSE_MSG, msg);
	}
}
