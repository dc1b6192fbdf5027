/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.omm;

import java.util.Iterator;

/**
 * A container whose entries can be iterated.
 */
public interface OMMIterable
{
	@SuppressWarnings("rawtypes")
	Iterator iterator();
}
