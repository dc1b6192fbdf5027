/*
 * Supplies a new PipeParser as the stream handler for the CSV FTP fetch job.
 */
package com.ixredor.pipe;

import com.ixredor.export.StreamHandler;
import com.ixredor.ingest.CsvFtpFetcher;

public final class PipeFactory extends CsvFtpFetcher {

	@Override
	public final StreamHandler saveProcessedFiles() {
		return new PipeParser();
	}
}
