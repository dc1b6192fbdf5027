/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.dictionary;

/**
 * A dictionary file could not be read. Unchecked: callers throw it from methods without a throws
 * clause.
 */
@SuppressWarnings("serial")
public class DictionaryException extends RuntimeException
{
	public DictionaryException(String message)
	{
		super(message);
	}

	public DictionaryException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
