package com.ixredor.tr.elektron;

import com.ixredor.export.DatedXmlConverter;
import com.ixredor.tr.elektron.instruments.InstrumentMap;
import com.reuters.rfa.common.EventQueue;
import com.reuters.rfa.common.Handle;
import com.reuters.rfa.omm.OMMEncoder;
import com.reuters.rfa.omm.OMMPool;
import com.reuters.rfa.session.omm.OMMConsumer;

/**
 * The link between the app and the session classes. ElektronSession reads the instrument map.
 * ItemsClient reads the pool, consumer, queue, service name and login handle. It calls
 * processResponseMsg for each item event and cleanup on an unsupported event.
 */
public interface IElektronApp
{
	/***
	 * Gets the session for the app.
	 * @return The session for the app.
	 */
	public ElektronSession getSession();

	/***
	 * The instruments being watched.
	 * @return The instruments being watched.
	 */
	public InstrumentMap getInstrumentMap();

	/***
	 * Gets the DatedXmlConverter.
	 * @return The DatedXmlConverter.
	 */
	public DatedXmlConverter getConverter();

	/***
	 * Gets the event queue.
	 * @return The event queue.
	 */
	public EventQueue getEventQueue();

	/***
	 * Gets the consumer.
	 * @return The consumer.
	 */
	public OMMConsumer getConsumer();

	/***
	 * Gets the OMM pool.
	 * @return The OMM pool.
	 */
	public OMMPool getPool();

	/***
	 * Gets the OMM encoder.
	 * @return The OMM encoder.
	 */
	public OMMEncoder getEncoder();

	/***
	 * Gets the service name which we want to use.
	 * @return The service name which we want to use.
	 */
	public String getServiceName();

	/***
	 * The handle of the login request.
	 * @return The handle of the login request.
	 */
	public Handle getLoginHandle();

	/***
	 * Process a response when it's received.
	 * @param msg
	 *            The received response.
	 */
	public void processResponseMsg(ElektronResponseMsg msg);

	/***
	 * Stops the app.
	 */
	public void stopApp();

	/***
	 * Cleans up the app.
	 */
	public void cleanup();
}
