/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.config;

import java.util.Map;
import java.util.TreeMap;

/**
 * Configuration variables by dotted name, e.g. "ns.Connections.conn.portNumber".
 */
public class ConfigDb
{
	private final Map<String, String> variables = new TreeMap<String, String>();

	public synchronized void addVariable(String name, String value)
	{
		variables.put(name, value);
	}

	public synchronized String getVariable(String name)
	{
		return variables.get(name);
	}

	public synchronized void addAll(ConfigDb other)
	{
		synchronized (other)
		{
			variables.putAll(other.variables);
		}
	}

	@Override
	public synchronized String toString()
	{
		return variables.toString();
	}
}
