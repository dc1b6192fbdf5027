/*
 * Supplies a new MuniTermsFileParser as the stream handler whenever this AbstractFileIndexJob
 * asks.
 */
package com.ixredor.muniterms;

import com.ixredor.export.StreamHandler;
import com.ixredor.ingest.AbstractFileIndexJob;

public final class MuniTermsParserFactory extends AbstractFileIndexJob {
	@Override
	public final StreamHandler saveProcessedFiles() {
		return new MuniTermsFileParser();
	}
}
