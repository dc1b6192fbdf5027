/*
 * Closes a given view on the UI thread: the constructor keeps the view reference and names the job
 * after its title, and runInUIThread hides it from the active window's active page and then
 * reports OK.
 */
package com.ixredor.common.ui.jobs;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public final class HideViewJob extends UIJob
{
	private IViewReference view;
	
	public HideViewJob ( IViewReference view )
	{
		super ( "Hiding view: " + view.getTitle() );
		this.view = view;
	}
	
	public final IStatus runInUIThread( IProgressMonitor monitor )
	{
		hideView();
		return Status.OK_STATUS;
	}
	
	private void hideView()
	{
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().hideView( view );
	}
	
}
