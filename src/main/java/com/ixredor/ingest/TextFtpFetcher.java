/*
 * Supplies a new CsvRecordReader as the stream handler from saveProcessedFiles.
 */
package com.ixredor.ingest;

import com.ixredor.export.CsvRecordReader;
import com.ixredor.export.StreamHandler;

public class TextFtpFetcher extends AbstractFileIndexJob {

	@Override
	public final StreamHandler saveProcessedFiles() {
		return new CsvRecordReader();
	}

}
