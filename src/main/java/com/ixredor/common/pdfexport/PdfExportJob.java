/*
 * Eclipse job that builds a file through the subclass's createFile and reports the outcome through
 * the broadcaster given at construction. A success sends the file with NEW_RENDERING, and a
 * failure sends the ExportException with EXCEPTION.
 */
package com.ixredor.common.pdfexport;

import com.ixredor.common.broadcast.EventBroadcaster;
import com.ixredor.common.export.ExportException;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public abstract class PdfExportJob extends Job {
	
	private EventBroadcaster broadcaster;

	public PdfExportJob(final EventBroadcaster broadcaster) {
		super("Export to PDF");
		this.broadcaster = broadcaster;
	}

	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		try {
			final File file = createFile();
			broadcaster.broadcast(EventBroadcaster.AlertType.NEW_RENDERING, file);
		} catch (ExportException e) {
			broadcaster.broadcast(EventBroadcaster.AlertType.EXCEPTION, e);
		}
		// OK is returned even after an export failure, which reaches callers only as the EXCEPTION
		// broadcast.
		return Status.OK_STATUS;
	}

	protected abstract File createFile() throws ExportException;
}
