package com.ixredor.jobs;

/**
 * A job that follows another job: the id of the next job, and whether it runs asynchronously
 * (the parent does not wait for it) and whether it runs even when its parent processed nothing.
 */
public final class ChildJob
{
	private final String id;
	private final boolean asynchronous;
	private final boolean alwaysRun;

	public ChildJob(final String id, final boolean asynchronous, final boolean alwaysRun)
	{
		this.id = id;
		this.asynchronous = asynchronous;
		this.alwaysRun = alwaysRun;
	}

	/**
	 * Gets the id of the next job.
	 */
	public final String getId()
	{
		return id;
	}

	/**
	 * The name of a child job is the id of the job it starts.
	 */
	public final String getName()
	{
		return id;
	}

	public final boolean isAsynchronous()
	{
		return asynchronous;
	}

	public final boolean isAlwaysRun()
	{
		return alwaysRun;
	}

	@Override
	public final boolean equals(final Object o)
	{
		if(!(o instanceof ChildJob))
		{
			return false;
		}
		final ChildJob that = (ChildJob)o;
		return id.equals(that.id) && asynchronous == that.asynchronous && alwaysRun == that.alwaysRun;
	}

	@Override
	public final int hashCode()
	{
		return id.hashCode();
	}
}
