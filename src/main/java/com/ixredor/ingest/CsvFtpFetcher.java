package com.ixredor.ingest;

import com.ixredor.export.StreamHandler;
import com.ixredor.export.TabDelimitedReader;

/**
 * An implementation of the FtpFetch template/traversal (see FtpFetchTask).
 * This class will simply process the incoming file as tab-delimited text.
 */
public class CsvFtpFetcher extends FtpFetchTask {
        	
	/**
	 * Returns a new TabDelimitedReader on each call, so no reader state carries over between
	 * files.
	 */
	@Override
	public StreamHandler saveProcessedFiles() {
		TabDelimitedReader handler = new TabDelimitedReader();
		return handler;
	}
}
