package com.ixredor.tr.elektron;

import com.ixredor.export.DatedXmlConverter;
import com.ixredor.tr.elektron.instruments.InstrumentMap;
import com.ixredor.tr.elektron.instruments.StreamingInstrument;
import com.reuters.rfa.common.EventQueue;
import com.reuters.rfa.common.Handle;
import com.reuters.rfa.omm.OMMEncoder;
import com.reuters.rfa.omm.OMMPool;
import com.reuters.rfa.session.omm.OMMConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * This is the base app for any non-job-based use of this
 * package. Its responsibility is to interact with the
 * {@link ElektronSession}.
 * <br/><br/>
 * All generic apps in this package should subclass this
 * class. If you are using this package as part of the
 * Metrics jobs system, however, you should instead extend
 * {@link ElektronJobApp} for convenience.
 * 
 */
public abstract class ElektronApp implements IElektronApp {
	private static final Logger log = LoggerFactory.getLogger(ElektronApp.class);
	private ElektronSession session;
	private InstrumentMap instrumentMap = null;

	/**
	 * The map is built before the session, which is given this app.
	 */
	public ElektronApp() {
		this.instrumentMap = new InstrumentMap();
		this.session       = new ElektronSession(this);
	}
	
	@Override
	public ElektronSession getSession() {
		return session;
	}

	@Override
	public InstrumentMap getInstrumentMap() { 
		return instrumentMap; 
	}

	@Override
	public EventQueue getEventQueue() {
		return session.getEventQueue();
	}

	@Override
	public OMMConsumer getConsumer() {
		return session.getConsumer();
	}

	@Override
	public OMMPool getPool() {
		return session.getPool();
	}

	@Override
	public OMMEncoder getEncoder() {
		return session.getEncoder();
	}

	@Override
	public String getServiceName() {
		return session.getServiceName();
	}

	@Override
	public Handle getLoginHandle() {
		return session.getLoginHandle();
	}

	@Override
	public void processResponseMsg(ElektronResponseMsg response) {
		StreamingInstrument inst;
		// Responses that match no watched instrument are ignored.
		if((inst = instrumentMap.lookupInstrument(response)) == null) {
			return;
		} /* endif */
		
		final ElektronResponseMsg resp    = response;
		boolean complete = false;
		// Open, OK market-price refreshes and all updates go to the instrument, with whatever
		// converter getConverter returns.
		if( (resp.typeIsRefresh() && resp.modelTypeIsMarketPrice() && resp.stateStreamIsOpen() && 
			 resp.stateDataIsOk()) || resp.typeIsUpdate() )
			inst.processResponseMsg(response,getConverter());
		else if(resp.typeIsStatus() && resp.stateStreamIsClosed() && resp.stateDataIsSuspect()) {
			complete = true;
			if(response.notEntitled()) {
				log.warn(
					"Access denied (" + response.getStateText() + "): " + response.getName()
				);
			}
		} /* endelse */

		// The instrument is unwatched once it reports it is done or its stream closed.
		if(inst.doneProcessing() || complete)  {
			session.unwatchInstrument(inst);
		} /* endif */
	}

	/**
	 * Determines whether the <code>response</code> provided
	 * is useable for data extraction
	 * 
	 * @param response Elektron response message
	 * 
	 * @return whether we can use this response in data 
	 * extraction
	 */
	private static boolean isUsableUpdate(ElektronResponseMsg response) {
		// Same test as the first branch in processResponseMsg.
		return( 
			    (response.typeIsRefresh() && response.modelTypeIsMarketPrice() && 
		         response.stateStreamIsOpen() && response.stateDataIsOk()) ||
	
				 response.typeIsUpdate()
		);
	}
	
	private static boolean isClosedSuspect(ElektronResponseMsg response) {
		return(
			response.typeIsStatus()        && 
			response.stateStreamIsClosed() && 
			response.stateDataIsSuspect()
		);
	}
	
	@Override
	public void cleanup() { session.cleanup(); }
	
	@Override
	public DatedXmlConverter getConverter() { return null; }
}
