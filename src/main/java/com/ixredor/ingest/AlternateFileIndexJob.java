/*
 * Runs the shared file-indexing walk of AbstractFileIndexJob, reading each accepted file with a
 * new TabDelimitedReader.
 */
package com.ixredor.ingest;

import com.ixredor.export.StreamHandler;
import com.ixredor.export.TabDelimitedReader;

public class AlternateFileIndexJob extends AbstractFileIndexJob
{
    public AlternateFileIndexJob()
    {
    }

    @Override
    public StreamHandler saveProcessedFiles()
    {
        return new TabDelimitedReader();
    }
}
