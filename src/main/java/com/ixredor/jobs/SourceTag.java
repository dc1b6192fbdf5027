package com.ixredor.jobs;

import com.ixredor.common.xml.OutputFormat;

/**
 * Both constructors are private. The root tag is the lowercased name of
 * OutputFormat.SOURCE_STRING.
 */
public final class SourceTag extends PrefixedTag
{
	/**
	 * Creates a new instance.
	 * 
	 * @param prefix The tag's prefix.
	 * @param value The tag's value.
	 */
	SourceTag(String prefix, String value)
	{
		super(prefix, value);
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param prefix The tag's prefix.
	 */
	private SourceTag(String prefix)
	{
		super(prefix);
	}

	@Override
	public final String getRootTag()
	{
		// With prefix "ab", getTag returns "ab_" followed by this lowercased name.
		return OutputFormat.SOURCE_STRING.name().toLowerCase();
	}
}
