package com.ixredor.tr.elektron.debug;

import com.reuters.rfa.omm.OMMMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes each message received to the debug log; does nothing unless debug logging is on.
 */
public final class GenericOMMParserAdapter
{
	/***
	 * The logger for this class.
	 */
	private static final Logger logger = LoggerFactory.getLogger(GenericOMMParserAdapter.class);

	private GenericOMMParserAdapter()
	{
	}

	/***
	 * Logs the message at debug level.
	 * @param msg
	 *            The message to log.
	 */
	public static void parse(OMMMsg msg)
	{
		if (logger.isDebugEnabled())
		{
			logger.debug(GenericOMMParser.parse(msg));
		}
	}
}
