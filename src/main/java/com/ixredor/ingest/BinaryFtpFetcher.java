package com.ixredor.ingest;

import com.ixredor.export.NullStreamHandler;
import com.ixredor.export.StreamHandler;

/**
 * Fetch inbound files and hand each of them to a NullStreamHandler.
 */
public final class BinaryFtpFetcher extends FtpFetchTask {

	/**
	 * Constructor.
	 */
	public BinaryFtpFetcher() {
	}

	/**
	 * Returns a new NullStreamHandler for every file, as FileProcessor expects.
	 */
	@Override
	public final StreamHandler saveProcessedFiles() {
		return new NullStreamHandler();
	}

}
