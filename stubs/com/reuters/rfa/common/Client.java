/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.common;

/**
 * Receives the events of the streams it was registered for.
 */
public interface Client
{
	/**
	 * Called from EventQueue.dispatch on the dispatching thread.
	 */
	void processEvent(Event event);
}
