/*
 * Supplies a new PdfFileExtractor, which turns each PDF into a numbered output file, per call.
 */
package com.ixredor.pdf;

import com.ixredor.export.StreamHandler;
import com.ixredor.ingest.AbstractFileIndexJob;

public final class PdfExtractorFactory extends AbstractFileIndexJob {
    @Override
    public final StreamHandler saveProcessedFiles() {
        return new PdfFileExtractor();
    }

}
