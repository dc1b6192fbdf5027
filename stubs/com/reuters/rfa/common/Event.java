/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.common;

/**
 * One event delivered to a Client.
 */
public interface Event
{
	/** Type of an item event carrying an OMM message. */
	int OMM_ITEM_EVENT = 121;

	/** Type of the event that follows the last message of a closed stream. */
	int COMPLETION_EVENT = 2;

	int getType();

	/**
	 * The closure given when the client was registered.
	 */
	Object getClosure();

	/**
	 * The handle of the stream the event belongs to.
	 */
	Handle getHandle();
}
