package com.ixredor.export;

import com.ixredor.common.report.timestamp.TimestampException;
import com.ixredor.common.report.timestamp.TimestampParser;
import com.ixredor.common.sets.Item;
import com.ixredor.jobs.JobRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TimeZone;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the record readers: reads a stream record by record and writes one item per record to
 * the job's item XML file. Subclasses open the stream, read a record as named values, and may pin
 * the type of a field.
 */
public abstract class ParsedRecord extends XmlItemWriter implements StreamHandler {
	private static final Logger LOG = LoggerFactory.getLogger(ParsedRecord.class);

	private String fileName;

	/**
	 * Opens a reader over the data; readRecord and closeReader are given what this returns.
	 */
	protected abstract Object openReader(InputStream data) throws IOException;

	/**
	 * Returns the next record, or null at the end of the input. Line parsers also throw
	 * lineparser.ParsingException.
	 */
	protected abstract Fields readRecord(Object reader) throws Exception;

	protected abstract void closeReader(Object reader) throws IOException;

	/**
	 * Returns the typed tag for a field, or null to have the type found from the value.
	 */
	protected String getTagType(String field) {
		return null;
	}

	@Override
	protected final String mapTag(String field) {
		return getTagType(field);
	}

	/**
	 * The name of the data being processed.
	 */
	protected final String getFileName() {
		return fileName;
	}

	/**
	 * Writes one item per record into the output file. The first itemcount records were written
	 * before and are skipped. A record with fewer values than names gets only the fields that have
	 * a value. Returns the number of records read, skipped ones included.
	 */
	@Override
	@SneakyThrows
	public int process(String report, InputStream data, File output, JobRunner job, int itemcount) {
		this.fileName = report;
		int count = 0;
		Object reader = openReader(data);
		try {
			startToFile(job, output);
			Fields fields;
			while ((fields = readRecord(reader)) != null) {
				count++;
				if (count <= itemcount) {
					continue;
				}
				Item item = createItem();
				ArrayList<String> names = fields.getNames();
				ArrayList<String> values = fields.getValues();
				for (int i = 0; i < names.size() && i < values.size(); i++) {
					if (values.get(i) != null) {
						addField(item, names.get(i), values.get(i));
					}
				}
				if (values.size() < names.size()) {
					LOG.warn(report + ": record " + count + " has " + values.size() + " values for " + names.size() + " names.");
				}
				endItem(item);
			}
			finish(true);
		} catch (Exception e) {
			// No output stays for an input that failed, so the next run reads it again.
			discard(output);
			throw e;
		} finally {
			closeReader(reader);
		}
		return count;
	}

	/**
	 * One record: field names and their values, by position.
	 */
	public class Fields {
		private ArrayList<String> names;
		private ArrayList<String> values;

		public Fields(ArrayList<String> names, ArrayList<String> values) {
			// Names become tags (lower case, STRING suffix) in a new list; values are copied, so
			// readers may reuse their header and value lists for every record.
			this.names = uniqueTags(names);
			this.values = new ArrayList<String>(values);
		}

		public final ArrayList<String> getNames() {
			return names;
		}

		public final ArrayList<String> getValues() {
			return values;
		}

		public final ArrayList<String> fieldNames() {
			return names;
		}

		public final ArrayList<String> fieldValues() {
			return values;
		}

		public final void setNames(ArrayList<String> names) {
			this.names = names;
		}

		public final void setValues(ArrayList<String> values) {
			this.values = values;
		}

		/**
		 * The value of the named field, or null when the record has none.
		 */
		public final String getValue(String name) {
			int i = names.indexOf(name);
			return (i < 0 || i >= values.size()) ? null : values.get(i);
		}

		public final void addField(String name, String value, int pos) {
			names.add(pos, name);
			values.add(pos, value);
		}

		/**
		 * Adds a field holding the timestamp made of the record's date and time fields, read in
		 * the time zone. Nothing is added when the date is missing or does not parse.
		 */
		public final void addTimestampField(String name, String dateField, String timeField, TimeZone zone) {
			String date = getValue(dateField);
			String time = getValue(timeField);
			if (date == null || date.trim().isEmpty()) {
				return;
			}
			try {
				TimestampParser timestamp = new TimestampParser(date.trim(),
						(time == null || time.trim().isEmpty()) ? null : time.trim(), zone);
				addField(name, timestamp.toConvertedDate(), names.size());
			} catch (TimestampException e) {
				LOG.warn("Problem reading timestamp from " + dateField + "/" + timeField + ": " + e.getMessage());
			}
		}
	}
}
