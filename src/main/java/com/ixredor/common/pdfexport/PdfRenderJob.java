package com.ixredor.common.pdfexport;

import com.ixredor.common.broadcast.EventBroadcaster;
import com.ixredor.common.export.ExportException;
import com.ixredor.common.export.PdfExporter;

import java.io.File;

public final class PdfRenderJob extends PdfExportJob {
	
	private String[] pathParts;

	/**
	 * Renders the given texts, one block each, to a PDF file when the job runs.
	 */
	public PdfRenderJob(final EventBroadcaster broadcaster, final String... pathParts) {
		super(broadcaster);
		this.pathParts = pathParts;
	}

	@Override
	protected final File createFile() throws ExportException {
		// A new exporter is built for every run, and pathParts are passed to it as given.
		return new PdfExporter().renderToPdf(pathParts);
	}
}
