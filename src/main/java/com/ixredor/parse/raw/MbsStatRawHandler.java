/*
 * Builds a MultiModeParser for MBSSTAT data, taking its timestamp from the inherited gzipFile
 * applied to the input file; a JobException becomes a ProcessingException that names the file. The
 * sub-parsers put the MBSSTAT code and the timestamp's date in front of each record as subtype and
 * asof.
 */
package com.ixredor.parse.raw;

import com.ixredor.common.report.timestamp.TimestampParser;
import com.ixredor.export.StreamHandler;
import com.ixredor.ingest.ProcessingException;
import com.ixredor.lineparser.DataSetType;
import com.ixredor.lineparser.TimestampedFileSource;
import com.ixredor.parse.multi.MultiModeParser;
import com.ixredor.jobs.JobException;

public final class MbsStatRawHandler extends TimestampedFileSource {

	@Override
	public final StreamHandler saveProcessedFiles() throws ProcessingException {

		TimestampParser timestamp = null;
		try {
			timestamp = gzipFile(inputFile);
		} catch (JobException e) {
			throw new ProcessingException(
					"Problem parsing timestamp from file: "
							+ inputFile.getName(), e);
		}

		return new MultiModeParser(DataSetType.MBSSTAT, timestamp);
	}

}
