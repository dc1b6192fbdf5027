package com.ixredor.common.ui.jobs.scheduler;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.progress.UIJob;

public abstract class SchedulableJob extends UIJob
{
	public SchedulableJob ( String namer )
	{
		super( namer );
	}
	
	public abstract IStatus execute();
	
	
	/**
	 * The scheduler is notified after execute returns so the next queued job can start. If execute
	 * throws, only the watcher's timeout frees the queue.
	 */
	public IStatus runInUIThread( IProgressMonitor monitor )
	{
		IStatus status = execute();
		JobScheduler.getInstance().jobFinished( this, false );
		return status;
	}
}
