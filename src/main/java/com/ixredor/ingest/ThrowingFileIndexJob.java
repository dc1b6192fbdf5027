/*
 * Runs the shared file-indexing walk of AbstractFileIndexJob, reading each accepted file with a
 * new PipeDelimitedReader created on every call.
 */
package com.ixredor.ingest;

import com.ixredor.export.PipeDelimitedReader;
import com.ixredor.export.StreamHandler;

public class ThrowingFileIndexJob extends AbstractFileIndexJob
{
    public ThrowingFileIndexJob()
    {
    }

    @Override
    public StreamHandler saveProcessedFiles() throws ProcessingException
    {
        return new PipeDelimitedReader();
    }
}
