package com.ixredor.mbsstat;

import com.ixredor.common.report.timestamp.TimestampException;
import com.ixredor.common.report.timestamp.TimestampParser;
import com.ixredor.export.StreamHandler;
import com.ixredor.jobs.JobRunner;
import com.ixredor.lineparser.DataSetType;
import com.ixredor.parse.multi.MultiModeParser;

import java.io.File;
import java.io.InputStream;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the marker records of a data set with the multi-mode parser, dated from the name of the
 * file being read: the six digits after the underscore, as MMddyy. For example,
 * "mbsstat_012110.txt" gives 20100121 (US/Eastern).
 */
public final class MbsStatReader implements StreamHandler {

	private static final Logger LOG = LoggerFactory.getLogger(MbsStatReader.class);

	private DataSetType dataSetType;

	public MbsStatReader(DataSetType dataSetType) {
		this.dataSetType = dataSetType;
	}

	/**
	 * A name without the date skips the file: the stream is not read, and 0 is returned.
	 */
	@Override
	public int process(String fileName, InputStream data, File outputFile, JobRunner job, int itemCount) {
		Matcher matcher = Pattern.compile("[^_]+_([0-9]{2})([0-9]{2})([0-9]{2})\\..*").matcher(fileName);
		if (!matcher.matches()) {
			LOG.error("Problem parsing date from file name: " + fileName + ". Skipping file.");
			return 0;
		}
		TimestampParser timestamp;
		try {
			timestamp = new TimestampParser("20" + matcher.group(3) + matcher.group(1) + matcher.group(2), null,
					TimeZone.getTimeZone("US/Eastern"));
		} catch (TimestampException e) {
			LOG.error("Problem getting timestamp from file name: " + fileName + ". Skipping file.", e);
			return 0;
		}
		return new MultiModeParser(dataSetType, timestamp).process(fileName, data, outputFile, job, itemCount);
	}
}
