/*
 * Opens a view by id on the UI thread, optionally resetting the perspective first so the view
 * appears in its default layout. showView logs a PartInitException and returns false, but
 * runInUIThread ignores that result and reports OK regardless.
 */
package com.ixredor.common.ui.jobs;

import com.ixredor.common.filtertable.WorkbenchUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.progress.UIJob;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowViewJob extends UIJob
{
	private static final Logger logger = LoggerFactory.getLogger( ShowViewJob.class );
	
	private String viewId;
	private boolean resetPerspective;
	
	
	public ShowViewJob( String viewId, boolean resetPerspective )
	{
		super( "Showing view: " + viewId );
		this.viewId = viewId;
		this.resetPerspective = resetPerspective;
	}
	
	public IStatus runInUIThread( IProgressMonitor monitor )
	{
		showView();
		return Status.OK_STATUS;
	}
	
	private boolean showView()
	{
		boolean shown = true ;
		
		try
		{
			if ( resetPerspective )
			{
				WorkbenchUtil.resetPerspective();
			}
			IWorkbenchPage page;
			// With no active page the view is skipped without error, and shown stays true.
			if ( ( page = WorkbenchUtil.getActivePage() ) !=  null )
			{
				page.showView( viewId );
			}
		}
		catch ( PartInitException e )
		{
			logger.error( "Cannot show view: " + viewId, e );
			shown = false;
		}
		logger.debug( "view shown: " + shown );
		return shown;
	}
}
