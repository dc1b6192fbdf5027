/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.session.omm;

import com.reuters.rfa.common.Client;
import com.reuters.rfa.common.EventQueue;
import com.reuters.rfa.common.EventSource;
import com.reuters.rfa.common.Handle;
import com.reuters.rfa.standin.MarketDataSource;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends login and item requests to the market-data source at the session's server address; its
 * answers come back as events on the queue given at registration.
 */
public class OMMConsumer implements EventSource
{
	private static final Logger logger = LoggerFactory.getLogger(OMMConsumer.class);

	private final String name;

	private final String host;

	private final int port;

	private final Set<Handle> handles = ConcurrentHashMap.newKeySet();

	private volatile boolean destroyed = false;

	public OMMConsumer(String name, String host, int port)
	{
		this.name = name;
		this.host = host;
		this.port = port;
	}

	/**
	 * Sends the spec's request message. When no source serves the server address, the request
	 * stays unanswered.
	 */
	public Handle registerClient(EventQueue queue, OMMItemIntSpec spec, Client client, Object closure)
	{
		if (destroyed)
		{
			throw new IllegalStateException("Consumer " + name + " was destroyed.");
		}

		Handle handle = new Handle();
		handles.add(handle);
		MarketDataSource source = MarketDataSource.find(host, port);
		if (source == null)
		{
			logger.warn("No market-data source at " + host + ":" + port + "; request not answered.");
		}
		else
		{
			source.open(this, handle, spec.getMsg().copy(), queue, client, closure);
		}
		return handle;
	}

	/**
	 * Closes the stream; no further events of the handle are dispatched.
	 */
	public void unregisterClient(Handle handle)
	{
		if (handle == null)
		{
			return;
		}
		handle.deactivate();
		handles.remove(handle);
		MarketDataSource source = MarketDataSource.find(host, port);
		if (source != null)
		{
			source.close(this, handle);
		}
	}

	@Override
	public void destroy()
	{
		for (Handle handle : handles)
		{
			unregisterClient(handle);
		}
		destroyed = true;
	}
}
