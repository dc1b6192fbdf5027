package com.ixredor.jobs;

/**
 * The name is used by JobSettings as a class name for Class.forName.
 */
public final class AdapterId
{
	private String	name;

	/**
	 * Creates a new instance.
	 * 
	 * @param name the adapter id.
	 */
	AdapterId(String name)
	{
		this.name = name;
	}

	/**
	 * Creates a new instance.
	 */
	public AdapterId()
	{

	}

	/**
	 * Gets the name.
	 * 
	 * @return The name.
	 */
	public final String getName()
	{
		return name;
	}

	private void setName(String name)
	{
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object o)
	{
		if (!(o instanceof AdapterId))
		{
			return false;
		}
		AdapterId to_compare = (AdapterId)o;

		// Names are compared case-sensitively.
		return this.name == null ? to_compare.name == null : this.name.equals(to_compare.name);
	}

	@Override
	public final int hashCode()
	{
		return name == null ? 0 : name.hashCode();
	}

}
