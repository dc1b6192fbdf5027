/*
 * Gives the file index job a new DsfiParser, the same parser the JSON FTP fetcher uses.
 */
package com.ixredor.dsfi;

import com.ixredor.export.StreamHandler;
import com.ixredor.ingest.AbstractFileIndexJob;

public final class DsfiIndexFactory extends AbstractFileIndexJob {

	@Override
	public final StreamHandler saveProcessedFiles() {
		return new DsfiParser();
	}
}
