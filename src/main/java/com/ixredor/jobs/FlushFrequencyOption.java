package com.ixredor.jobs;

import com.ixredor.jobs.format.FormatException;
import com.ixredor.jobs.format.FormatPart;
import com.ixredor.jobs.format.FormatTemplate;
import com.ixredor.jobs.nameval.NameValueList;

import java.util.ArrayList;

/**
 * The flush frequency template.
 */
public final class FlushFrequencyOption extends FormatTemplate
{

	/**
	 * Creates a new instance.
	 * 
	 * @param text The non-tokenized form.
	 * @param parts A list of parts made up from tokens.
	 */
	FlushFrequencyOption(String text, ArrayList<FormatPart> parts)
	{
		super(text, parts);
	}

	long parseFlushFrequency(NameValueList nvl) throws FormatException
	{
		long flush_frequency;
		// The rendered text must be a plain decimal long. Surrounding spaces or values beyond the
		// long range become FormatException carrying the text.
		String t = render(nvl);
		try
		{
			flush_frequency = Long.parseLong(t);
		}
		catch(NumberFormatException e)
		{
			throw new FormatException("Invalid flush frequency: " + t, e);
		}

		return flush_frequency;
	}
}
