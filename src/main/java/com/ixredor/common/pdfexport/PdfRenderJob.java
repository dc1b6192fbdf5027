package com.ixredor.common.pdfexport;

import com.ixredor.common.broadcast.EventBroadcaster;
import com.ixredor.common.export.ExportException;
import com.ixredor.common.export.PdfExporter;

import java.io.File;

public final class PdfRenderJob extends PdfExportJob {
	
	private String[] pathParts;

	/**
	 * The constructor is private, so instances can only be created by code inside this class.
	 */
	private PdfRenderJob(final EventBroadcaster broadcaster, final String... pathParts) {
		super(broadcaster);
		this.pathParts = pathParts;
	}

	@Override
	protected final File createFile() throws ExportException {
		// A new exporter is built for every run, and pathParts are passed to it as given.
		return new PdfExporter().renderToPdf(pathParts);
	}
}
