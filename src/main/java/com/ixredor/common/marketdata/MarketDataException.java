package com.ixredor.common.marketdata;

/**
 * Thrown when an error or data quality issue occurs in any of the classes
 * publishers or consumers that manage market data.
 * 
 */
public class MarketDataException extends Exception
{
	public MarketDataException (String message)
	{
		super (message);
	}

	/**
	 * Exception(Throwable) sets this exception's message to the cause's toString().
	 */
	public MarketDataException (Exception cause)
	{
		super (cause);
	}
}
