/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.omm;

/**
 * A decoded value. toString gives its display text.
 */
public abstract class OMMData
{
	public abstract short getType();

	public abstract boolean isBlank();
}
