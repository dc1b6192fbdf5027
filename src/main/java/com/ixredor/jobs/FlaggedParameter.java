package com.ixredor.jobs;

import com.ixredor.jobs.format.FormatException;
import com.ixredor.jobs.format.FormatPart;
import com.ixredor.jobs.format.FormatTemplate;
import com.ixredor.jobs.nameval.NameValueList;

import java.util.ArrayList;

/**
 * The parameter template.
 */
public final class FlaggedParameter extends FormatTemplate
{
	/**
	 * The flags default to disabled and required. Their setters are private, so only this class
	 * can change them.
	 */
	private boolean	enabled	= false;
	private boolean	required	= true;

	/**
	 * Creates a new instance.
	 * 
	 * @param text The non-tokenized form.
	 * @param parts A list of parts made up from tokens.
	 */
	FlaggedParameter(String text, ArrayList<FormatPart> parts)
	{
		super(text, parts);
	}

	/**
	 * Determines whether or not the parameter is enabled.
	 * 
	 * @return The enabled flag.
	 */
	public final boolean isEnabled()
	{
		return enabled;
	}

	void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Determines whether or not the parameter is required.
	 * 
	 * @return The required flag.
	 */
	public final boolean isRequired()
	{
		return required;
	}

	void setRequired(boolean required)
	{
		this.required = required;
	}

	/**
	 * Gets this parameter's value.
	 * 
	 * @param name_val_list A list of name/value pairs which represent the available
	 *            parameters in the surrounding context.
	 * @return The parameter's value.
	 */
	public final String getValue(NameValueList name_val_list) throws FormatException
	{
		// The value is the template rendered against the given pairs; the enabled and required
		// flags do not affect it.
		String value = render(name_val_list);

		return value;
	}
}
