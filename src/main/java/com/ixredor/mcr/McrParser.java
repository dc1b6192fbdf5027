/*
 * Reads CSV records and tags each row with the exchange, as-of date and time taken from the file
 * name. process parses the name into three instance fields before handing the stream to
 * CsvRecordReader. readRecord then prepends those fields to each row, so the name has to be parsed
 * before reading starts.
 */
package com.ixredor.mcr;

import com.ixredor.jobs.JobRunner;
import com.ixredor.export.CsvRecordReader;
import com.ixredor.export.ParsedRecord;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class McrParser extends CsvRecordReader {

	private String asOfDate = "";
	private String time = "";
	private String exchange = "";

	private static final String fileRegEx = ".*_([A-Z]+)_([0-9])_([0-9]{8})([0-9]{4}).csv";

	private static final String asOfKey = "mcr_asof";
	private static final String timeKey = "mcr_time";
	private static final String exchangeKey = "mcr_exchange";

	// file name example: MCR7_NASDAQ_1_201205241800.csv
	/* (matcher.group(1)) = NASDAQ
	 * (matcher.group(2)) = 1
	 * (matcher.group(3)) = 20120524 
	 * (matcher.group(4)) = 1800*/
	private void parseFileName(String fileName) {
		Pattern pattern = Pattern.compile(fileRegEx);
		Matcher matcher = pattern.matcher(fileName);
		// A name that does not match leaves all three fields unchanged, so they keep the previous
		// file's values or stay empty strings.
		if (matcher.matches() && matcher.groupCount() == 4) {
			this.exchange = matcher.group(1);
			this.asOfDate = matcher.group(3);
			this.time = matcher.group(4);
		}
	}
	
	@Override
	public final int process(final String fileName, final InputStream inStream, final File cleansedInFile, final JobRunner jobRunner, final int maxErrors) {
		parseFileName(fileName);
		return super.process(fileName, inStream, cleansedInFile, jobRunner, maxErrors);
	}

	@Override
	protected final ParsedRecord.Fields readRecord(final Object logRecord) throws IOException {
		ParsedRecord.Fields row = super.readRecord(logRecord);
		if (row != null) {
			// Each insert goes to index 0, so the row ends up starting with mcr_asof, mcr_time,
			// mcr_exchange, for example 20120524, 1800, NASDAQ.
			row.addField(exchangeKey, exchange, 0);
			row.addField(timeKey, time, 0);
			row.addField(asOfKey, asOfDate, 0);
		}
		return row;
	}
}
