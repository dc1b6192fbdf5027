/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.common;

/**
 * What a session creates for the application to register clients on.
 */
public interface EventSource
{
	/** Event source type of an OMM consumer. */
	int OMM_CONSUMER = 108;

	void destroy();
}
