/*
 * Supplies a new JpmParser as the stream handler for the CSV FTP fetch job.
 */
package com.ixredor.pipe.jpm;

import com.ixredor.export.StreamHandler;
import com.ixredor.ingest.CsvFtpFetcher;

public final class JpmFactory extends CsvFtpFetcher {

	@Override
	public final StreamHandler saveProcessedFiles() {
		return new JpmParser();
	}
}
