package com.ixredor.common.ui.jobs.scheduler;

import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Scheduler/Queue for all jobs that are meant to be run in order and will block 
 *  execution of other operations until completed.
 *
 */
public class JobScheduler
{
	private static final Logger logger = LoggerFactory.getLogger( JobScheduler.class );
	
	private static JobScheduler instance;
	
	private volatile boolean enabled;
	/**
	 * Jobs leave this queue strictly in FIFO order, one at a time.
	 */
	private volatile LinkedList<SchedulableJob> queue;
	private volatile SchedulableJob currentJob = null;
	private volatile JobWatcher watcher;
	private Object lock = new Object();
	
	/**
	 * Default Constructor.
	 */
	private JobScheduler()
	{
		queue = new LinkedList<SchedulableJob>() ;
		enabled = false;
	}
	
	/** 
	 * Singleton initializer.
	 */
	public static synchronized JobScheduler getInstance()
	{
		if ( instance == null )
		{
			instance = new JobScheduler();
		}
		return instance ;
	}
	
	/**
	 * Starts running the jobs, those already queued first.
	 */
	public synchronized void enable()
	{
		synchronized( lock )
		{
			enabled = true;
			if( !queue.isEmpty() )
			{
				startNextJob();
			}
		}
	}
	
	/**
	 * Add the job... note that it won't get started until the scheduler is enabled.
	 * @param job
	 */
	public final void addJob( SchedulableJob job )
	{
		synchronized( lock )
		{
			logger.debug( "Adding job: " + job.getName() );
			queue.add( job );
			// The job starts at once only if the scheduler is enabled and idle; otherwise it waits
			// in the queue.
			startNextJob();
		}
	}
	
	private void startNextJob()
	{
		synchronized( lock )
		{
			// While disabled, nothing starts and added jobs only accumulate.
			if( enabled )
			{
				if( currentJob == null )
				{
					currentJob = queue.pollFirst();
					if( currentJob != null )
					{
						logger.debug( "Running job: " + currentJob.getName() );
						// Only one job is scheduled at a time. The next one starts only after
						// jobFinished is called for this one.
						currentJob.schedule();
						if ( watcher == null )
						{
							// The watcher thread is created with the first job and dropped once
							// the queue drains.
							watcher = new JobWatcher();
							watcher.start();
						}
						watcher.watch( currentJob );
					}
					else
					{
						watcher.stopWatching();
						watcher = null;
					}
				}
			}
		}
	}
	
	private void clearCurrentJob()
	{
		synchronized( lock )
		{
			currentJob = null;
			// Clearing the watched job stops a late timeout from firing for a job that has already
			// finished.
			watcher.watch( null );
			startNextJob();
		}
		
	}
	
	/**
	 * Used to notify the scheduler that a particular job has finished, allowing the next job to run.
	 * @param job
	 * @param timedOut
	 */
	public final synchronized void jobFinished( SchedulableJob job, boolean timedOut )
	{
		// Only a notice for the current job advances the queue; a late timeout or a duplicate
		// completion is just logged.
		if( job == currentJob )
		{
			logger.debug( "Job " + ( timedOut ? "timed out" : "completed" ) + ": " + job.getName() );
			synchronized( lock )
			{
				clearCurrentJob();	
			}
		}
		else
		{
			logger.error( "Unexpectedly received notice that a job (the wrong job) " + 
						( timedOut ? "timed out" : "completed" ) + ": " +  job.getName() );
		}
	}
	
	
	
}
