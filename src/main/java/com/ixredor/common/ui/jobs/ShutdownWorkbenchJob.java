/*
 * Closes the whole workbench from the UI thread: runInUIThread logs the shutdown and calls the
 * workbench close without any restart, then reports OK once close returns.
 */
package com.ixredor.common.ui.jobs;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShutdownWorkbenchJob extends UIJob
{

	private static final Logger logger = LoggerFactory.getLogger( ShutdownWorkbenchJob.class );
	
	public ShutdownWorkbenchJob ( String name )
	{
		super ( name );		
	}
	
	public IStatus runInUIThread( IProgressMonitor monitor )
	{
		logger.info( "Shutting down workbench." );

		ShutdownWorkbenchJob.closeWorkbench();
		return Status.OK_STATUS;
	}
	
	private static void closeWorkbench()
	{
		PlatformUI.getWorkbench().close();
	}
}
