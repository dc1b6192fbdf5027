/*
 * Supplies a new MbsStat reader for the MBSSTAT data set on each saveProcessedFiles call.
 */
package com.ixredor.mbsstat;

import com.ixredor.export.StreamHandler;
import com.ixredor.lineparser.DataSetType;
import com.ixredor.parse.file.DateNamedFileHandler;

public final class MbsStatReaderFactory extends DateNamedFileHandler {

	@Override
	public final StreamHandler saveProcessedFiles() {
		return new MbsStatReader(DataSetType.MBSSTAT);
	}

}
