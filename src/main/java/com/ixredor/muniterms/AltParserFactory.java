/*
 * Supplies a new MuniTermsRecordAdapter as the stream handler whenever this ThrowingFileIndexJob
 * asks.
 */
package com.ixredor.muniterms;

import com.ixredor.export.StreamHandler;
import com.ixredor.ingest.ThrowingFileIndexJob;

public final class AltParserFactory extends ThrowingFileIndexJob {
	@Override
	public final StreamHandler saveProcessedFiles() {
		return new MuniTermsRecordAdapter();
	}
}
