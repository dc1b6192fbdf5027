/*
 * Runs the shared file-indexing walk of AbstractFileIndexJob, reading each accepted file with a
 * new PriceColumnFixer.
 */
package com.ixredor.ingest;

import com.ixredor.export.PriceColumnFixer;
import com.ixredor.export.StreamHandler;

public final class StandardFileIndexJob extends AbstractFileIndexJob
{
    public StandardFileIndexJob()
    {
    }

    @Override
    public final StreamHandler saveProcessedFiles()
    {
        return new PriceColumnFixer();
    }
}
