/*
 * Hands this AbstractFileIndexJob a new PdfConverter as its stream handler each time
 * saveProcessedFiles is called.
 */
package com.ixredor.muniterms;

import com.ixredor.export.StreamHandler;
import com.ixredor.pdf.xml.PdfConverter;
import com.ixredor.ingest.AbstractFileIndexJob;

public final class RatingsParserFactory extends AbstractFileIndexJob {
	@Override
	public final StreamHandler saveProcessedFiles() {
		return new PdfConverter();
	}
}
