/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.session;

import com.reuters.rfa.common.Context;
import com.reuters.rfa.common.EventSource;
import com.reuters.rfa.config.ConfigDb;
import com.reuters.rfa.session.omm.OMMConsumer;

/**
 * A session names the server it talks to through the context's configuration:
 * {@code <ns>.Sessions.<session>.connectionList} names a connection {@code <ns>::<conn>} whose
 * {@code <ns>.Connections.<conn>.serverList} and {@code .portNumber} give the server. In this
 * stand-in the server is an in-process {@link com.reuters.rfa.standin.MarketDataSource}.
 */
public class Session
{
	private final String name;

	private final String host;

	private final int port;

	private volatile boolean released = false;

	private Session(String name, String host, int port)
	{
		this.name = name;
		this.host = host;
		this.port = port;
	}

	/**
	 * @param name
	 *            "namespace::session"
	 * @return the session, or null when the context is not initialized or does not configure the
	 *         session and its connection
	 */
	public static Session acquire(String name)
	{
		ConfigDb config = Context.getConfig();
		if (config == null || name == null || !name.contains("::"))
		{
			return null;
		}

		String[] sessionName = name.split("::", 2);
		String connectionList = config.getVariable(sessionName[0] + ".Sessions." + sessionName[1] + ".connectionList");
		if (connectionList == null || !connectionList.contains("::"))
		{
			return null;
		}

		String[] connection = connectionList.split(",")[0].trim().split("::", 2);
		String prefix = connection[0] + ".Connections." + connection[1] + ".";
		String serverList = config.getVariable(prefix + "serverList");
		String portNumber = config.getVariable(prefix + "portNumber");
		if (serverList == null || portNumber == null)
		{
			return null;
		}

		try
		{
			return new Session(name, serverList.split(",")[0].trim(), Integer.parseInt(portNumber.trim()));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * @param type
	 *            EventSource.OMM_CONSUMER (108), the only type this stand-in has
	 */
	public EventSource createEventSource(int type, String sourceName, boolean completionEvents)
	{
		if (released)
		{
			throw new IllegalStateException("Session " + name + " was released.");
		}
		if (type != EventSource.OMM_CONSUMER)
		{
			throw new IllegalArgumentException("Unsupported event source type: " + type);
		}
		return new OMMConsumer(sourceName, host, port);
	}

	public void release()
	{
		released = true;
	}
}
