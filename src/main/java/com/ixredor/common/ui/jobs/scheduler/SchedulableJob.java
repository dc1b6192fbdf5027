package com.ixredor.common.ui.jobs.scheduler;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

public abstract class SchedulableJob extends UIJob
{
	public SchedulableJob ( String name )
	{
		super( name );
		// A job made on a UI thread runs on that thread's display, with or without a workbench;
		// otherwise UIJob takes the workbench's display.
		if( Display.getCurrent() != null )
		{
			setDisplay( Display.getCurrent() );
		}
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
