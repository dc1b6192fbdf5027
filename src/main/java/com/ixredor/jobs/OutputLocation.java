package com.ixredor.jobs;

/**
 * Where a job writes its output: a directory path, and whether fetched files are laid out flat in
 * it or keep the remote folder hierarchy.
 */
public final class OutputLocation
{
	/**
	 * How fetched files are placed under the output path.
	 */
	public enum Layout
	{
		FLAT, HIERARCHICAL
	}

	private final String path;
	private final Layout layout;

	public OutputLocation(final String path, final Layout layout)
	{
		this.path = path;
		this.layout = layout;
	}

	public final boolean hasPath()
	{
		return path != null && path.length() > 0;
	}

	public final String getPath()
	{
		return path;
	}

	public final Layout getLayout()
	{
		return layout;
	}

	@Override
	public final boolean equals(final Object o)
	{
		if(!(o instanceof OutputLocation))
		{
			return false;
		}
		final OutputLocation that = (OutputLocation)o;
		return java.util.Objects.equals(path, that.path) && layout == that.layout;
	}

	@Override
	public final int hashCode()
	{
		return java.util.Objects.hash(path, layout);
	}
}
