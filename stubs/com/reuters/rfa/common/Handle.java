/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.common;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Opaque identity of one registered stream. It stays active until the client is unregistered;
 * events of an inactive handle are no longer dispatched.
 */
public class Handle
{
	private static final AtomicLong counter = new AtomicLong();

	private final long id = counter.incrementAndGet();

	private volatile boolean active = true;

	public boolean isActive()
	{
		return active;
	}

	public void deactivate()
	{
		active = false;
	}

	@Override
	public String toString()
	{
		return "Handle#" + id;
	}
}
