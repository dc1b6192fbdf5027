/*
 * Supplies a new McrParser as the stream handler for the XML FTP fetch job.
 */
package com.ixredor.mcr;

import com.ixredor.export.StreamHandler;
import com.ixredor.ingest.XmlFtpFetcher;

public final class McrFactory extends XmlFtpFetcher {

	@Override
	public final StreamHandler saveProcessedFiles() {
		return new McrParser();
	}
}
