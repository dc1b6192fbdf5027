/*
 * Keeps all inherited behaviour, but its converter getter always returns null.
 */
package com.ixredor.tr.elektron;

import com.ixredor.export.DatedXmlConverter;

public class NonIndexingElektronFeedJobHandler extends
		ElektronFeedJobHandler
{
	@Override
	public DatedXmlConverter getConverter()
	{
		return null;
	}
}
