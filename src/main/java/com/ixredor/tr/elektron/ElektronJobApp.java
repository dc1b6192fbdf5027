package com.ixredor.tr.elektron;

import com.ixredor.export.DatedXmlConverter;
import com.ixredor.jobs.broadcast.Broadcaster;
import com.ixredor.tr.elektron.client.ElektronAppBroadcaster;
import com.ixredor.tr.elektron.client.IElektronAppBroadcaster;
import com.ixredor.tr.elektron.client.IElektronAppListener;
import com.ixredor.tr.elektron.instruments.InstrumentMap;
import com.reuters.rfa.common.EventQueue;
import com.reuters.rfa.common.Handle;
import com.reuters.rfa.omm.OMMEncoder;
import com.reuters.rfa.omm.OMMPool;
import com.reuters.rfa.session.omm.OMMConsumer;

/**
 * This is the base app for instantiation with use of
 * the Metrics jobs architecture.
 * <br/><br/>
 * For non-job-based work (for example, in <code>main()</code>
 * methods) you should extend {@link ElektronApp}, which
 * provides a slightly different interaction using the
 * basic {@link ElektronSession}. 
 * 
 */
public abstract class ElektronJobApp extends Broadcaster implements IElektronApp, IElektronAppListener {
	private ElektronAppBroadcaster broadcaster; 

	/**
	 * Registers itself so the broadcaster's STOP_APP messages reach stopApp.
	 */
	public ElektronJobApp() {
		// Instruments get this job's converter, not the broadcaster's own (none).
		this.broadcaster = new ElektronAppBroadcaster() {
			@Override
			public DatedXmlConverter getConverter() { return ElektronJobApp.this.getConverter(); }
		};
		this.broadcaster.addListener(this);
	}
	
	private DatedXmlConverter converter = null;
	
	/**
	 * Session, instrument map and RFA objects all come from the broadcaster, so this class holds
	 * no session of its own.
	 */
	@Override
	public ElektronSession getSession() { return broadcaster.getSession(); }

	@Override
	public InstrumentMap getInstrumentMap() { return broadcaster.getInstrumentMap(); }
	
	@Override
	public DatedXmlConverter getConverter() {
		// Created on first use with the name "elektron", then reused.
		if(converter == null) {
			converter = new DatedXmlConverter(this,"elektron");
		}
		return converter;
	}

	@Override
	public EventQueue getEventQueue() { return broadcaster.getEventQueue(); }

	@Override
	public OMMConsumer getConsumer() { return broadcaster.getConsumer(); }

	@Override
	public OMMPool getPool() { return broadcaster.getPool(); }

	@Override
	public OMMEncoder getEncoder() { return broadcaster.getEncoder(); }

	@Override
	public String getServiceName() { return broadcaster.getServiceName(); }

	@Override
	public Handle getLoginHandle() { return broadcaster.getLoginHandle(); }

	/**
	 * Responses are handled by the broadcaster, not by this class.
	 */
	@Override
	public void processResponseMsg(ElektronResponseMsg msg) { broadcaster.processResponseMsg(msg); }
	
	@Override
	public void cleanup() { broadcaster.cleanup(); }

	@Override
	public void listen(IElektronAppBroadcaster.ElektronMessageType messageType , Object data) {
		// Other message types are ignored.
		if(messageType == IElektronAppBroadcaster.ElektronMessageType.STOP_APP) {
			stopApp();
		}
	}
}
