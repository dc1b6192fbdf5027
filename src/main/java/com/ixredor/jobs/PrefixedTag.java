package com.ixredor.jobs;

import java.util.Objects;

/**
 * Tag name made from an optional prefix and a root supplied by each subclass, plus a separate
 * value.
 */
public abstract class PrefixedTag
{
	private String	prefix;
	private String	value;

	/**
	 * Creates a new instance.
	 * 
	 * @param prefix
	 *            The tag's prefix.
	 * @param value
	 *            The tag's value.
	 */
	public PrefixedTag(String prefix, String value)
	{
		this.prefix = prefix;
		this.value = value;
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param prefix
	 *            The tag's prefix.
	 */
	public PrefixedTag(String prefix)
	{
		// The value starts as null.
		this(prefix, null);
	}

	/**
	 * Determines whether or not a prefix is set.
	 * 
	 * @return <code>true</code> if a prefix is set.
	 */
	public boolean hasPrefix()
	{
		if(prefix != null)
		{
			return true;
		}

		return false;
	}

	/**
	 * Gets the prefix.
	 * 
	 * @return The prefix.
	 */
	public String getPrefix()
	{
		return prefix;
	}

	/**
	 * Sets the prefix.
	 * 
	 * @param prefix
	 *            The prefix.
	 */
	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	/**
	 * Gets the root part of the tag.
	 * 
	 * @return The root of the tag.
	 */
	public abstract String getRootTag();

	/**
	 * Gets the tag name. This is the root tag, preceded by the prefix and an
	 * underscore when a prefix is set.
	 * 
	 * @return The tag name.
	 */
	public String getTag()
	{
		String tag;
		String root = getRootTag();

		if(hasPrefix())
		{
			StringBuilder tag_buffer = new StringBuilder();

			String prefix = getPrefix();
			tag_buffer.append(prefix);

			// A trailing "_" is not doubled: prefixes "px" and "px_" both give "px_" followed by
			// the root.
			if(!prefix.endsWith("_"))
			{
				tag_buffer.append("_");
			}

			tag_buffer.append(root);
			tag = tag_buffer.toString();
		}
		else
		{
			tag = root;
		}

		return tag;
	}

	/**
	 * Gets the tag value.
	 * 
	 * @return The tag value.
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * Sets the tag value.
	 * 
	 * @param value
	 *            The tag value.
	 */
	public void setValue(String value)
	{
		this.value = value;
	}

	@Override
	public boolean equals(Object o)
	{
		// Only prefix and value are compared, not the root. Tags of different subclasses can
		// therefore be equal. Prefixes "px" and "px_" are unequal even though getTag output
		// matches.
		if (!(o instanceof PrefixedTag))
		{
			return false;
		}
		PrefixedTag to_compare = (PrefixedTag) o;
		if(Objects.equals(getPrefix(), to_compare.getPrefix()))
		{
			if(Objects.equals(getValue(), to_compare.getValue()))
			{
				return true;
			}
		}
		return false;
	}
}
