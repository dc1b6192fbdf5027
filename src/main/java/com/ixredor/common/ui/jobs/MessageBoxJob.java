package com.ixredor.common.ui.jobs;

import com.ixredor.common.ui.jobs.scheduler.SchedulableJob;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows one modal SWT message box on the UI thread, in turn with the other jobs of the JobScheduler;
 * subclasses change only the icon and buttons by overriding getStyle.
 */
public class MessageBoxJob extends SchedulableJob
{
	private Shell shell;
	private String title, message;
	
	public MessageBoxJob( Shell shell, String title, String message )
	{
		super ( "Alert" ) ;
		
		this.shell = shell;
		this.title = title;
		this.message = message;
	}
	
	protected int getStyle()
	{
		return SWT.ICON_INFORMATION|SWT.OK;
	}
	
	public IStatus execute()
	{
		MessageBox box;
		box = new MessageBox( shell, getStyle() );
		box.setText( title );
		box.setMessage( message );
		// open blocks until the user closes the box, so the job keeps running until then.
		box.open();
		
		return Status.OK_STATUS;
	}
}
