package com.ixredor.ingest;

import com.ixredor.export.PipeDelimitedReader;
import com.ixredor.export.StreamHandler;

/**
 * An implementation of the FtpFetch template/traversal (see FtpFetchTask).
 * This class converts each incoming file with a PipeDelimitedReader.
 */
public class JsonFtpFetcher extends FtpFetchTask {
	
	/**
	 * Returns a new PipeDelimitedReader on each call, so no reader state carries over between
	 * files.
	 */
	@Override
	public StreamHandler saveProcessedFiles() {
		PipeDelimitedReader handler = new PipeDelimitedReader();
		return handler;
	}
}
