package com.ixredor.jobs;

import com.ixredor.jobs.format.FormatException;
import com.ixredor.jobs.format.FormatPart;
import com.ixredor.jobs.format.FormatTemplate;
import com.ixredor.jobs.nameval.NameValueList;

import java.util.ArrayList;

/**
 * The batch size template.
 */
public final class BatchSizeOption extends FormatTemplate
{
	/**
	 * Creates a new instance.
	 * 
	 * @param text The non-tokenized form.
	 * @param parts A list of parts made up from tokens.
	 */
	BatchSizeOption(String text, ArrayList<FormatPart> parts)
	{
		super(text, parts);
	}

	int parseBatchSize(NameValueList nvl) throws FormatException
	{
		int batch_size;
		// The rendered text must be a plain decimal int such as "500". Surrounding spaces, "5e2"
		// or values beyond the int range become FormatException carrying the text.
		String t = render(nvl);
		try
		{
			batch_size = Integer.parseInt(t);
		}
		catch(NumberFormatException e)
		{
			throw new FormatException("Invalid batch size: " + t, e);
		}

		return batch_size;
	}
}
