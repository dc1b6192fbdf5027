package com.ixredor.dsfi;

import com.ixredor.common.filenames.FieldType;
import com.ixredor.common.filtertable.Workspace;
import com.ixredor.common.report.timestamp.TimestampException;
import com.ixredor.common.report.timestamp.TimestampParser;
import com.ixredor.jobs.JobException;
import com.ixredor.jobs.JobRunner;
import com.ixredor.export.ConverterException;
import com.ixredor.export.ParsedRecord;
import com.ixredor.export.PipeDelimitedReader;
import com.ixredor.export.TagTypeRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a pipe-delimited file whose first line is a header. Filtered records are dropped, and
 * header columns are put in front of every kept row.
 */
public class DsfiParser extends PipeDelimitedReader {

    private final static Logger log = LoggerFactory.getLogger(DsfiParser.class);
    private final static String filenameKey = "dsfi_filename";
    private final static String dateKey = Workspace.appendSuffix("dsfi_date", FieldType.DATE);
    private final static String timeKey = "dsfi_time";
    private final static String timestampKey = "dsfi_timestamp";
    private final static String countKey = "dsfi_count";
    private final static String recordKey = "dsfi_key";
    private final static String geographyKey = "dsfi_geography";
    private final static String seqnumKey = "dsfi_seqnum";
    private String fileName;
    private String seqNum;
    private DsfiHeader header;
    private TagTypeRegistry tagTypes;

    public DsfiParser() {
        this.tagTypes = new TagTypeRegistry();

        // Tags whose type is forced to double.
        this.tagTypes.addDoubles(true, "orig_iss_px",
				"orig_yld_maturity",
				"orig_iss_sprd",
				"orig_amt_iss",
				"amt_iss_tot",
				"cur_amt_outsd",
				"over_allot_amt",
				"redemption_val",
				"min_denom",
				"denom_incr",
				"undwrt_fee",
				"mgmt_uw_fees_comb",
				"total_fee",
				"disc_comm_per_debt",
				"praecipium",
				"record_dt_val",
				"price_qt_base_value",
				"par_value",
				"withholding_tax");

		// Set "id_number" to be forced strings, otherwise it may be
		// interpreted as a number.
        this.tagTypes.addStrings(true, "id_number");
    }

	// What we actually do here is get the filename, extract the
	// sequence number, and then let the parent class do its regular
	// job.
    @Override
    public final int process(final String fileName, final InputStream inputStream, final File inputFile, final JobRunner job, final int lineOfRecord) {
        this.fileName = fileName;
        this.seqNum = parseSequenceNumber(this.fileName);

        return super.process(fileName, inputStream, inputFile, job, lineOfRecord);
    }

    /**
     * Takes the digits after the last dot, e.g. "feed.txt.17" gives "17". It is empty when the
     * name does not end in dot-digits.
     */
    private static String parseSequenceNumber(String fileName) {
        String seqNumVal = "";
        Pattern pattern = Pattern.compile("(.*\\.)([0-9]+)");
        Matcher matcher = pattern.matcher(fileName);
        if (matcher.matches()) {
            if (matcher.groupCount() >= 2) {
                seqNumVal = matcher.group(2);
            }
        }
        return seqNumVal;
    }

	@Override
	@SneakyThrows
	protected final ParsedRecord.Fields readRecord(final Object logRecord) {
		if (this.getHeaders() == null) {
			// Will be null if we haven't extracted headers yet. In that case
			// the first line holds the data info of the file.
			BufferedReader r = (BufferedReader) logRecord;

			String line1;
			try {
				// The header line is read from the same reader, so the parent never sees it as a
				// record.
				line1 = r.readLine();
				this.header = (line1 == null) ? null : new DsfiHeader().parse(line1);
			} catch (JobException e) {
				log.error("Problem parsing data info from first line of file. Skipping file.", e);
				// With no header, this call reads no record and returns null.
				this.header = null;
			}
		}

		ParsedRecord.Fields fields = null;
		if (this.header != null) {
			boolean done = false;
			// Loops past skipped records until one is kept or the parent returns null at end of
			// input.
			while ((fields == null) && (!done)) {
				fields = super.readRecord(logRecord);
				if (fields == null) {
					done = true;
				} else {
					if (shouldSkip(fields)) {
						fields = null;
					}
				}
			}

			// Add some fields to each row that has been parsed.
			if (fields != null) {
				// Works on copies that are set back afterwards, so the header columns end up in
				// front of the parsed ones.
				ArrayList<String> names = new ArrayList<String>(fields.getNames());
				ArrayList<String> values = new ArrayList<String>(fields.getValues());

				// add header information, then set it back into the row.
				this.addHeaderColumns(names, values);
				fields.setNames(names);
				fields.setValues(values);
			}
		}

		return fields;
	}

	@Override
	protected final String getTagType(String tagName) {

		// If the tag has been forced to a particular type, we will do so
		// here. Otherwise, we will do the default.

		String type = null;
		// A forced type takes precedence. If formatting it fails, the error is logged and null is
		// returned.
		if (this.tagTypes.isForced(tagName)) {
			try {

				type = this.tagTypes.formatForced(tagName);
				log.debug("Forced " + tagName + " -> " + type);
			} catch (ConverterException e) {
				log.error("Problem while forcing tag type.", e);
			}
		} else {
			type = super.getTagType(tagName);
		}

		return type;
	}

	/**
	 * Prefix matching is case-insensitive. A missing or non-numeric value never causes a skip.
	 */
	private boolean shouldSkip(ParsedRecord.Fields fields) {

		boolean skip = false;

		try {
			String code = this.header.getPrefix();
			if (code.equalsIgnoreCase("BID")) {

				// If this is a bid file and the current amount outstanding is less than
				// or equal to zero, then we want to skip the record.
				String val = fields.getValue(Workspace.appendSuffix("cur_amt_outsd", FieldType.STRING));
				if (val != null) {
					double dval = Double.valueOf(val);
					if (dval <= 0) {
						skip = true;
					}
				}

			} else if (code.equalsIgnoreCase("BCD")) {

				// If this is a "BCD" file and the maturity date is
				// before January 1, 2015, then skip.
				String val = fields.getValue(Workspace.appendSuffix("maturity_dt", FieldType.STRING));
				if (val != null) {
					double dval = Double.valueOf(val);
					// The date is compared as a yyyymmdd number, so 20141231 is skipped and
					// 20150101 is kept.
					if (dval < 20150101) {
						skip = true;
					}
				}
			}
		} catch (NumberFormatException e) {
			// A value that is not a number does not cause the record to be skipped.
		}
		return skip;
	}

	// Prepends the file name, the header data and the sequence number to the row.
	private void addHeaderColumns(ArrayList<String> names, ArrayList<String> values) {
		// Every insert goes to index 0, so the final order is the reverse of the calls. That order
		// is filename, date, time, timestamp, count, key, geography, seqnum, then the parsed
		// columns.
		names.add(0, seqnumKey);
		values.add(0, this.seqNum);

		names.add(0, geographyKey);
		// The geography column takes the one-letter type code, and the key column takes the
		// three-character prefix.
		values.add(0, this.header.getTypeCode());

		names.add(0, recordKey);
		values.add(0, this.header.getPrefix());

		names.add(0, countKey);
		values.add(0, Integer.toString(this.header.getRecordCount()));

		names.add(0, timestampKey);
		values.add(0, this.header.getTimestamp().toConvertedDate());

		names.add(0, timeKey);
		values.add(0, this.header.getTimestamp().formatTime());

		names.add(0, dateKey);
		values.add(0, this.header.getTimestamp().formatDate());

		names.add(0, filenameKey);
		values.add(0, this.fileName);
	}

	// Data info parsed from the first line of a file.
	final class DsfiHeader {
		private String prefix;
		private String typeCode;
		private TimestampParser timestamp;
		private int recordCount;
		private DsfiParser parent;

		public final DsfiHeader parse(final String line) throws JobException {

			// Expects three non-pipe characters, one capital letter, then date|time|count. For
			// example, "BIDU|<date>|<time>|1,234" gives prefix BID, type code U and count 1234.
			Pattern p = Pattern.compile("([^\\|]{3})([A-Z])\\|([^\\|]+)\\|([^\\|]+)\\|([^\\|]+)");
			Matcher m = p.matcher(line);
			if (m.matches() && (m.groupCount() >= 5)) {
				this.typeCode = m.group(2);
				this.prefix = m.group(1);
				this.timestamp = parseTimestamp(m.group(3), m.group(4));
				try {
					// Commas are stripped first. Non-digits or a count beyond int range raise
					// JobException, which makes readRecord skip the file.
					this.recordCount = Integer.parseInt(m.group(5).replaceAll(",", ""));
				} catch (NumberFormatException e) {
					String message = "Problem parsing record count from line: " + line;
					throw new JobException(message, e);
				}
			} else {
				String message = "Problem parsing data info from line: " + line;
				throw new JobException(message);
			}

			return this;
		}

		private static TimestampParser parseTimestamp(String date, String time) throws JobException {
			TimestampParser parser = null;

			try {
				// The header date and time are interpreted in GMT.
				parser = new TimestampParser(date, time, TimeZone.getTimeZone("GMT"));
			} catch (TimestampException e) {
				String message = "Problem parsing timestamp from string: " + date + " / " + time;
				throw new JobException(message, e);
			}

			return parser;
		}

		public final TimestampParser getTimestamp() {
			return this.timestamp;
		}
		public final int getRecordCount() {
			return this.recordCount;
		}
		public final String getPrefix() {
			return this.prefix;
		}
		public final String getTypeCode() {
			return this.typeCode;
		}
	}
}
