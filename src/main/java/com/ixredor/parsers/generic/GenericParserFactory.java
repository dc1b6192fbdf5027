/*
 * Supplies a new PdfXmlExtractor as the stream handler on each call, with no per-file setup.
 */
package com.ixredor.parsers.generic;

import com.ixredor.export.StreamHandler;
import com.ixredor.export.pdf.PdfXmlExtractor;
import com.ixredor.ingest.AbstractFileIndexJob;

public final class GenericParserFactory extends AbstractFileIndexJob {
    @Override
    public final StreamHandler saveProcessedFiles() {
        return new PdfXmlExtractor();
    }

}
