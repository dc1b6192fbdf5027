package com.ixredor.jobs;

/**
 * There are no setters, so both values are fixed when built, and the only constructor is private.
 */
public final class BooleanPair
{
	private boolean	first		= false;
	private boolean second	= false;

	/**
	 * Creates a new instance.
	 * 
	 * @param first The first value.
	 * @param second The second value.
	 */
	BooleanPair(boolean first, boolean second)
	{
		this.first = first;
		this.second = second;
	}

	/**
	 * Gets the first value.
	 * 
	 * @return The first value.
	 */
	public final boolean getFirst()
	{
		return first;
	}

	/**
	 * Gets the second value.
	 * 
	 * @return The second value.
	 */
	public final boolean getSecond()
	{
		return second;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object o)
	{
		if (!(o instanceof BooleanPair))
		{
			return false;
		}
		BooleanPair to_compare = (BooleanPair)o;

		// Order matters: (true, false) is not equal to (false, true).
		if(this.first == to_compare.first)
		{
			if(this.second == to_compare.second)
			{
				return true;
			}
		}

		return false;
	}
}
