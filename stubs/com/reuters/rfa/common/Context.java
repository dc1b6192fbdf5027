/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.common;

import com.reuters.rfa.config.ConfigDb;

/**
 * Process-wide library context: holds the configuration sessions are acquired from. Each
 * initialize is matched by one uninitialize; the configuration goes away with the last one.
 */
public final class Context
{
	private static ConfigDb config = null;

	private static int users = 0;

	private Context()
	{
	}

	public static synchronized void initialize(ConfigDb configDb)
	{
		if (config == null)
		{
			config = new ConfigDb();
		}
		if (configDb != null)
		{
			config.addAll(configDb);
		}
		users++;
	}

	public static synchronized void uninitialize()
	{
		if (users > 0 && --users == 0)
		{
			config = null;
		}
	}

	/**
	 * The configuration, or null when the context is not initialized.
	 */
	public static synchronized ConfigDb getConfig()
	{
		return config;
	}

	public static synchronized String string()
	{
		return "Context[users=" + users + ", config=" + config + "]";
	}
}
