package com.ixredor.jobs;

import com.ixredor.common.broadcast.Broadcaster;

import java.util.Date;

/**
 * Controls a job's execution.
 */
public interface JobRunner extends Broadcaster, Runnable
{
	/**
	 * Sets the job executor.
	 * 
	 * @param executor The executor.
	 */
	public void setJobExecutor(JobExecutor executor);

	/**
	 * Determines whether or not the job is running.
	 * 
	 * @return <code>true</code> if the job is currently running.
	 */
	public boolean isRunning();

	/**
	 * Determines whether or not this job has an exception related to it.
	 * 
	 * @return <code>true</code> if an exception was recorded.
	 */
	public boolean hasException();

	/**
	 * Causes this job to stop if it is currently running.
	 */
	public void stop();

	/**
	 * Gets the exception thrown during this job's execution.
	 * 
	 * @return The exception.
	 */
	public Exception getException();

	/**
	 * AbstractJobRunner reads this job's schedule, parameters and child jobs during run.
	 */
	public void setJob(Job2 job);
	
	/**
	 * In AbstractJobRunner this returns the job last set, or null before setJob is called.
	 */
	public Job2 getJob();

	/**
	 * Determines whether or not this job has an as of date associated with it.
	 * 
	 * @return <code>true</code> if this job has an as of date.
	 */
	public boolean hasAsOfDate();

	/**
	 * Gets a date that is associated with this job.
	 * 
	 * See <code>hasAsOfDate()</code>.
	 * 
	 * @return A date from this job.
	 * @throws JobException if the job cannot provide a date.
	 */
	public Date getAsOfDate() throws JobException;

	/**
	 * Gets the method used to discern a date from the job.
	 * 
	 * See <code>hasAsOfDate()</code>.
	 * 
	 * @return An as of tag.
	 */
	public String getAsOfTag();

}
