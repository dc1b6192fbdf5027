/*
 * Resets the active perspective on the UI thread through WorkbenchUtil and reports OK once the
 * call returns; it is a UIJob because workbench layout changes must run on the display thread.
 */
package com.ixredor.common.ui.jobs;

import com.ixredor.common.filtertable.WorkbenchUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

public final class ResetPerspectiveJob extends UIJob
{
	/**
	 * Constructor.
	 */
	public ResetPerspectiveJob()
	{
		super( "Resetting Perspective" );
	}
	
	/**
	 * @inheritDoc
	 */
	public final IStatus runInUIThread( IProgressMonitor monitor )
	{
		WorkbenchUtil.resetPerspective();
		return Status.OK_STATUS;
	}

}
