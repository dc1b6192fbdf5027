package com.ixredor.jobs;

public final class CaseInsensitiveKey
{
	private String	value;

	/**
	 * Creates a new instance.
	 * 
	 * @param value
	 *            The value.
	 */
	public CaseInsensitiveKey(String value)
	{
		this.value = value;
	}

	/**
	 * Gets the value.
	 * 
	 * @return The value.
	 */
	public final String getValue()
	{
		return value;
	}

	private void setValue(String value)
	{
		this.value = value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object o)
	{
		if (!(o instanceof CaseInsensitiveKey))
		{
			return false;
		}
		CaseInsensitiveKey to_compare = (CaseInsensitiveKey) o;

		// "Trades" and "TRADES" are equal; String.equalsIgnoreCase compares char by char,
		// independent of locale.
		return this.value.equalsIgnoreCase(to_compare.value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode()
	{
		int h = 0;
		for (int i = 0; i < value.length(); i++)
		{
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(value.charAt(i)));
		}
		return h;
	}
}
