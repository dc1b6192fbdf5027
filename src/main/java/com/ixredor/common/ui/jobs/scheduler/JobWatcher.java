/*
 * Background thread that times out scheduled jobs. JobScheduler calls watch with each job it
 * starts, and the loop polls every 200 ms. Once a job has run for over 10000 ms, the loop reports
 * it to JobScheduler.jobFinished as timed out. The scheduler then watches the next job or null,
 * and stopWatching ends the loop after the current sleep.
 */
package com.ixredor.common.ui.jobs.scheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobWatcher extends Thread
{

	private static final Logger logger = LoggerFactory.getLogger( JobWatcher.class );
	
	private static long TIMEOUT_MS = 10000;
	private static long POLL_INTERVAL_MS = 200;
	 
	private SchedulableJob currentJob = null;
	private volatile boolean running = true;
	private long startTime; // milliseconds
	private final Object lock = new Object();
	
	
	public JobWatcher()
	{
		super( "Job Watcher" );
	}
	
	
	public final void watch( SchedulableJob job )
	{
		synchronized ( lock )
		{
			currentJob = job;
			startTime = System.currentTimeMillis();
		}
	}
	
	public final void stopWatching()
	{
		running = false;
	}
	
	@Override
	public void run()
	{
		while( running )
		{
			try
			{
				Thread.sleep( POLL_INTERVAL_MS );
			}
			catch ( InterruptedException e )
			{
				logger.error( "Problem while waiting in the job watcher thread." );
			}
			
			SchedulableJob job;
			long start;
			// The job and its start time are read together under the lock, so a concurrent watch
			// call cannot pair one job with another job's start time.
			synchronized ( lock )
			{
				job = currentJob;
				start = startTime;
			}
			if ( job != null )
			{
				long elapsed = System.currentTimeMillis() - start;
			
				logger.debug( "Job " + ( job != null ? job.getName() : "unknown" ) + " has been running for {} milliseconds.", elapsed );
			
				if ( elapsed > TIMEOUT_MS )
				{
					JobScheduler.getInstance().jobFinished( job, true );
				}
			}		
			else
			{
				logger.debug( "Job is null." );
			}
		}	
	}
}
