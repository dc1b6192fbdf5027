/*
 * Opens a local file in the operating system's associated application from the UI thread.
 * runInUIThread checks the file, wraps it as an EFS file store and asks the IDE to open it with
 * the system external editor on the active page. Each failure becomes a WorkbenchException, which
 * is logged and returned as an ERROR status instead of being thrown.
 */
package com.ixredor.common.ui.jobs;

import com.ixredor.common.filtertable.WorkbenchUtil;
import com.ixredor.common.ui.WorkbenchException;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.progress.UIJob;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenFileJob extends UIJob
{

	private static final Logger logger = LoggerFactory.getLogger( OpenFileJob.class );
	
	private File file;
	
	public OpenFileJob( File file )
	{
		super ( "Opening file: " + file.getAbsolutePath() );
		
		this.file = file;
	}
	
	public IStatus runInUIThread( IProgressMonitor monitor )
	{
		IStatus status = Status.OK_STATUS;
		try
		{
			File file = this.file;
			
			// A missing path or a directory is rejected before the editor call, so only regular
			// files reach the system editor.
			if ( !file.exists() || !file.isFile() )
			{
				throw new WorkbenchException( "File does not exist or is not a file and cannot be opened: " + file.getAbsolutePath() );
			}
			
			IFileStore store = EFS.getLocalFileSystem().fromLocalFile( file );
			
			IWorkbenchPage page = WorkbenchUtil.getActivePage();
			
			try
			{
				// The editor id selects the system's external program rather than an internal
				// editor, and the final true activates the opened editor.
				IDE.openEditor( page, 
								new FileStoreEditorInput( store ), 
							    "org.eclipse.ui.systemExternalEditor", 
							    true );
			}
			catch ( PartInitException e )
			{
				throw new WorkbenchException( "Problem opening file: " + file.getAbsolutePath(), e );
			}
		}
		catch( WorkbenchException e )
		{
			String msg = "Problem opening file in system application.";
			logger.error( msg, e );
			status = new Status( Status.ERROR, "unknown", msg, e );
		}
		
		return status;
	}
}
