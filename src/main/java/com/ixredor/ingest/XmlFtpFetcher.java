package com.ixredor.ingest;

import com.ixredor.export.CsvRecordReader;
import com.ixredor.export.StreamHandler;

/**
 * An implementation of the FtpFetch template/traversal (see FtpFetchTask).
 * This class converts each incoming file with a CsvRecordReader.
 */
public class XmlFtpFetcher extends FtpFetchTask {

    /**
     * Returns a new CsvRecordReader on each call, so no reader state carries over between files.
     */
    @Override
    public StreamHandler saveProcessedFiles() {
        CsvRecordReader handler = new CsvRecordReader();
        return handler;
    }
}
