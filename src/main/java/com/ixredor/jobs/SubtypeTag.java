package com.ixredor.jobs;

import com.ixredor.common.xml.OutputFormat;

/**
 * Both constructors are private. The root tag is the lowercased name of
 * OutputFormat.SUBTYPE_STRING.
 */
public final class SubtypeTag extends PrefixedTag
{
	/**
	 * Creates a new instance.
	 * 
	 * @param prefix The tag's prefix.
	 * @param value The tag's value.
	 */
	SubtypeTag(String prefix, String value)
	{
		super(prefix, value);
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param prefix The tag's prefix.
	 */
	private SubtypeTag(String prefix)
	{
		super(prefix);
	}

	@Override
	public final String getRootTag()
	{
		// With prefix "ab", getTag returns "ab_" followed by this lowercased name.
		return OutputFormat.SUBTYPE_STRING.name().toLowerCase();
	}
}
