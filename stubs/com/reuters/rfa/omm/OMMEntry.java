/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.omm;

/**
 * One entry of a container.
 */
public interface OMMEntry
{
	/**
	 * OMMTypes.FIELD_ENTRY (257) for a field list entry.
	 */
	short getType();
}
