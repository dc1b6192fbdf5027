package com.ixredor.export;

import com.ixredor.common.filenames.FieldType;
import com.ixredor.common.filtertable.Workspace;
import com.ixredor.common.r.b.d.b.DateConverter;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.xml.OutputFormat;
import com.ixredor.common.xml.XmlException;
import com.ixredor.common.xml.XmlWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes items as Solr XML documents. Each field name gets a type suffix picked from its value,
 * and a value whose suffix check fails is left out of the document.
 */
public class SolrXmlWriter {
	private static final Logger LOG = LoggerFactory
			.getLogger(SolrXmlWriter.class);

	private static int MAX_LENGTH = 250;

	private static String SLASH_DATE_FORMAT = "MM/dd/yyyy";
	private static String ISO_DATE_FORMAT = "yyyy-MM-dd";
	private static String SLASH_DATE_TIME_FORMAT = "MM/dd/yyyy HH:mm";
	private static String SLASH_DATE_TIME_SECONDS_FORMAT = "MM/dd/yyyy HH:mm:ss";

	protected static boolean isParsableDate(String str) {
		return parseDateToInt(str) != null;
	}

	/**
	 * Formats are tried longest first because SimpleDateFormat.parse accepts a matching prefix and
	 * ignores the rest. A null or unmatched string returns null.
	 */
	protected static Integer parseDateToInt(String str) {
		SimpleDateFormat sdf1 = new SimpleDateFormat(SLASH_DATE_FORMAT);
		SimpleDateFormat sdf2 = new SimpleDateFormat(ISO_DATE_FORMAT);
		SimpleDateFormat sdf3 = new SimpleDateFormat(SLASH_DATE_TIME_FORMAT);
		SimpleDateFormat sdf4 = new SimpleDateFormat(
				SLASH_DATE_TIME_SECONDS_FORMAT);
		Date d = null;

		try {
			d = sdf4.parse(str);

		} catch (Exception e) {
			try {
				d = sdf3.parse(str);
			} catch (Exception e2) {
				try {
					d = sdf1.parse(str);
				} catch (Exception e3) {
					try {
						d = sdf2.parse(str);
					} catch (Exception e4) {
						try {
							// Last resort: exactly eight characters read as MMDDYYYY, so
							// "03152021" becomes March 15, 2021. Out-of-range parts leave d null.
							if (str.trim().length() != 8) {
								return null;
							}
							int m = Integer.parseInt(str.substring(0, 2));
							int day = Integer.parseInt(str.substring(2, 4));
							int y = Integer.parseInt(str.substring(4, 8));
							if (m > 0 && m <= 12 && day > 0 && day <= 31
									&& y >= 1900 && y <= 2200) {

								// The current time of day stays set here; toDateInt drops it.
								Calendar c = Calendar.getInstance();
								c.set(Calendar.YEAR, y);
								c.set(Calendar.MONTH, m - 1);
								c.set(Calendar.DAY_OF_MONTH, day);
								d = c.getTime();
							}
						} catch (Exception ee) {
							return null;
						}
					}
				}
			}
		}
		// no format matched
		if (d == null) {
			return null;
		}
		return toDateInt(d);
	}

	/**
	 * Returns the calendar date as a yyyymmdd int and discards any time, so 2021-03-15 14:30 gives
	 * 20210315. Years below 1900 get 2000 added, so "03/15/21" (year 21) gives 20210315.
	 */
	public static Integer toDateInt(Date d) {

		Calendar c = Calendar.getInstance();
		c.setTime(d);
		if (c.get(Calendar.HOUR) + c.get(Calendar.MINUTE)
				+ c.get(Calendar.SECOND) == 0) { // just grab the date
													// information if it has no h
													// m s

			int y = c.get(Calendar.YEAR);
			if (y < 1900) {
				y += 2000; // Make 2-digit years in 2000s
			}
			int yyyymmdd = (y)
					* 10000 + (c.get(Calendar.MONTH) + 1) * 100
					+ c.get(Calendar.DAY_OF_MONTH);

			return yyyymmdd;
		} else { // with time attached, just grab date information

			int y = c.get(Calendar.YEAR);
			if (y < 1900) {
				y += 2000; // Make 2-digit years in 2000s
			}
			int yyyymmdd = (y)
					* 10000 + (c.get(Calendar.MONTH) + 1) * 100
					+ c.get(Calendar.DAY_OF_MONTH);

			return yyyymmdd;
		}

	}

	/**
	 * Whitespace runs collapse to one space before control characters are replaced, so tabs and
	 * newlines become spaces, not '?'. \p{Print} covers printable ASCII only, so every other
	 * character ends up as '?'. The result may be empty.
	 */
	private static String sanitize(String orig) {
		return StringEscapeUtils
				.escapeXml(orig)
				.replaceAll("\"", "")
				.replaceAll("\\s+", " ")
				.replaceAll("\\p{Cntrl}", "?")
				.replaceAll("[^\\p{Print}]", "?").trim();
	}

	/**
	 * "Price (USD)" becomes "price_usd" plus the suffix. Trailing underscores are stripped first
	 * so "Rate /" gives "rate", not "rate__", before the suffix.
	 */
	private static String makeTag(String str, FieldType dataType) {
		str = str.trim().toLowerCase();
		str = str.replaceAll(" ", "_");
		str = str.replaceAll("/", "_").replaceAll("\"", "");
		str = str.replaceAll("&", "_").replaceAll("\\(", "")
				.replaceAll("\\)", "");

		boolean done = false;

		while (!done) {
			if (str.endsWith("_")) {
				str = str.substring(0, str.length() - 1);
			} else {
				done = true;
			}
		}

		// append the data type suffix
		str += dataType.suffix;

		return str;
	}

	/*
	 * Gets or creates a unique set of tags from a list of data headers.
	 */
	protected final ArrayList<String> uniqueTags(List<String> headers) {
		// Returns one tag per header, in order. A repeated tag is renumbered until it is unused,
		// and a warning is logged.
		ArrayList<String> tags = new ArrayList<String>();
		for (String header : headers) {
			String tag = makeTag(header, FieldType.STRING);

			if (tags.contains(tag)) { // is the tag unique?
				String previousTag = tag;
				while (tags.contains(tag)) {
					tag = incrementTagSuffix(tag);
				}
				LOG.warn("changed tag: " + previousTag + " -> " + tag);
			}
			tags.add(tag);
		}
		return tags;
	}

	// static methods for incrementing tag suffixes
	private static String incrementTagSuffix(String tag) {

		// The second-to-last part is the counter and the last is the type suffix. For example,
		// "name_s" becomes "name_1_s", and "name_1_s" becomes "name_2_s".
		String[] tagLocations = tag.split("_");

		try {
			Integer bigSuffix = new Integer(
					tagLocations[tagLocations.length - 2]);
			tagLocations[tagLocations.length - 2] = Integer
					.toString(bigSuffix + 1);
			StringBuilder newTag = new StringBuilder();
			for (int i = 0; i < tagLocations.length; i++) {
				newTag.append(tagLocations[i]);
				if (i < tagLocations.length - 1) {
					newTag.append("_");
				}
			}
			return newTag.toString();
		} catch (Exception e) { // occurs when you can't find an int before the
								// type extension
			StringBuilder newTag = new StringBuilder();
			for (int i = 0; i < tagLocations.length; i++) {
				newTag.append(tagLocations[i]);
				if (i < tagLocations.length - 1) {
					newTag.append("_");
				}
				if (i == tagLocations.length - 2) {
					newTag.append("1_");
				}

			}
			return newTag.toString();
		}

	}

	// -----perform field builders (for item writers) - these
	// take a plain text field and emit XML---------------

	/*
	 * Adds a solr XML field to the provided writer and passes back the field
	 * used. Uses type checking on the data to determine a tag name but does not
	 * check for uniqueness of the tag (assumes the field will be unique).
	 * 
	 * If the field fails a solr-type check (e.g., date field does not have a
	 * date in it), the field will not be added to the writer and the returned
	 * field will be null.
	 * 
	 * tag: XML tag str: data for the tag
	 * 
	 * Caller must re-add the returned field to the MetricsItem.
	 */
	protected SolrField buildField(XmlWriter writer, String tag, String str)
			throws XmlException {

		// first check the mapping table
		String mapped = mapTag(tag);

		// if it's there, just use the returned value (will be a string)
		if (mapped != null) {
			// A mapped tag is used as is and the value stays unconverted. It still has to end in a
			// known suffix, or writeFieldIfValid rejects it.
			tag = mapped;
		} else if (DateConverter.isTimestamp(str)) { // timestamp fields
			FieldType fieldType = FieldType.TIMESTAMP;
			tag = Workspace.appendSuffixStripped(tag, fieldType);
		} else if (str.toUpperCase().contains("E")
				&& tag.toLowerCase().contains("cusip")) {
			FieldType fieldType = FieldType.STRING;
			tag = Workspace.appendSuffixStripped(tag, fieldType);
		} else { // otherwise, try to figure it out
			try {
				// first see if they're dates (we do this first to honor number
				// fields that may look like dates)
				Integer theDate = parseDateToInt(str);
				FieldType fieldType = FieldType.DATE;
				tag = Workspace.appendSuffixStripped(tag, fieldType);
				str = theDate.toString();
			} catch (Exception e2) {
				// now try ints
				try {
					Integer i;

					// "1MM+" is read as the int 1000
					if (str.trim().equalsIgnoreCase("1MM+")) {
						i = new Integer(1000);
					} else {
						// Values too large for an int or with a fraction fail here and fall
						// through to double.
						String normalized = normalizeNumber(str);
						i = new Integer(normalized);
					}
					FieldType fieldType = FieldType.INT;
					tag = Workspace.appendSuffixStripped(tag, fieldType);
					str = Integer.toString(i);

				} catch (NumberFormatException e3) {
					// Integer didn't work, so try doubles
					try {
						String normalized = normalizeNumber(str);
						Double d = new Double(normalized);
						FieldType fieldType = FieldType.DOUBLE;
						tag = Workspace.appendSuffixStripped(tag, fieldType);
						str = Double.toString(d);
					} catch (NumberFormatException e4) {
						// string, we keep as string
						FieldType fieldType = FieldType.STRING;
						tag = Workspace.appendSuffixStripped(tag, fieldType);
					}
				}
			}

		}
		// An empty value is not written but still returns a field. A value that fails the type
		// check returns null. The returned value is trimmed but not sanitized.
		SolrField field = null;
		boolean writeTag = true;
		if (str.length() > 0) { // empty values are not written
			writeTag = writeFieldIfValid(writer, tag, sanitize(str));
		}
		if (writeTag) {
			field = new SolrField(tag, str.trim());
		}
		return field;

	}

	/*
	 * Writes a field to the current solr document. This version takes objects
	 * as the value, assumes the object types are already correct, and tries to
	 * write the field to the appropriate data type based on the object type.
	 * For example, if you pass a Double object, it will write double-typed
	 * field.
	 * 
	 * fieldname: name of the field value: value of the field to write
	 */
	protected final SolrField buildField(XmlWriter writer, String fieldname,
			Object value) throws XmlException {
		// Null and empty strings return null without writing. An unknown type logs an error and
		// returns null. Unlike the String overload, the returned value is the sanitized text.
		SolrField field = null;

		if (value == null) {
			return null;
		}
		if (value instanceof String) {
			if (((String) value).length() == 0) {
				return null;
			}
		}

		FieldType dataType = FieldType.forValue(value);
		if (dataType == null) {
			LOG.error("Unknown solr data type: " + value.getClass().toString());
		} else {
			String suffix = dataType.suffix;

			fieldname += suffix;
			String str = sanitize(value instanceof Date ? new DateConverter((Date) value).format() : value.toString());
			boolean writeTag = true;
			if (str.length() > 0) { // empty values are not written
				writeTag = writeFieldIfValid(writer, fieldname, str);
			}
			if (writeTag) {
				field = new SolrField(fieldname, str);
			}
		}
		return field;

	}

	/**
	 * A data structure that stores name-value pairs for each field.
	 * 
	 */
	public final class SolrField {
		String name;
		String value;

		SolrField(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public final String getName() {
			return this.name;
		}

		private String getValue() {
			return this.value;
		}
	}

	/*
	 * Maps a field name to a fixed tag. Returns null when there is no mapping,
	 * so the tag is derived from the data.
	 */
	protected String mapTag(String field) {
		// Subclasses override this to pin a tag. The default never maps.
		return null;
	}

	/**
	 * "(1,234.50)" becomes "-1234.50" and "$12%" becomes "12". Parentheses become a minus sign
	 * only when they wrap the whole value.
	 */
	private static String normalizeNumber(String str) {
		// try parentheses
		str = str.trim();
		if (str.startsWith("(") && str.endsWith(")")) {
			// remove outer parentheses, replace with minus sign
			str = str.replace("(", "-");
			str = str.replace(")", "");
		}

		// remove %, remove $, remove commas
		str = str.replace(",", "");
		str = str.replace("%", "");
		str = str.replace("$", "");

		return str;
	}

	/*
	 * Writes a field to the current solr document if the data is the correct
	 * type for the tag name (e.g., if the tag ends in "_i", then data should
	 * parse into an integer). If the data fails a solr data type check, this
	 * function returns false and logs it.
	 */
	private boolean writeFieldIfValid(XmlWriter writer, String tag, String data)
			throws XmlException {
		// With a null writer this only validates. Returns false and logs at debug when the data
		// does not fit the tag's suffix.
		boolean responseOK = true;
		if (isValidForType(tag, data)) {
			if (writer != null) {
				writer.writeNamedElement(tag, data);
			}
		} else {
			responseOK = false;
			LOG.debug("Field failed solr data type check: " + tag + "=" + data);
		}
		return responseOK;
	}

	/*
	 * Checks that the data information will be compatible with the data field
	 * type specified by the tag name. For example, a date field will parse as a
	 * date. Timestamp fields are checked with DateConverter.
	 */
	private static boolean isValidForType(String tag, String data) {
		if (tag.endsWith(FieldType.INT.suffix)) {
			try {
				@SuppressWarnings("unused")
				Integer i = new Integer(data);
				return true;
			} catch (Exception e) {
				return false;
			}
		} else if (tag.endsWith(FieldType.DOUBLE.suffix)) {
			try {
				@SuppressWarnings("unused")
				Double d = new Double(data);
				return true;
			} catch (Exception e) {
				return false;
			}
		} else if (tag.endsWith(FieldType.LONG.suffix)) {
			try {
				@SuppressWarnings("unused")
				Long l = new Long(data);
				return true;
			} catch (Exception e) {
				return false;
			}
		} else if (tag.endsWith(FieldType.TIMESTAMP.suffix)) {
			return DateConverter.isTimestamp(data);
		} else if (tag.endsWith(FieldType.STRING.suffix)) {
			return true;
		} else {
			// A tag without a known suffix is always rejected.
			LOG.error("Unknown solr data type in tag: " + tag);
			return false;
		}
	}

	/*
	 * Opens a writer for the file using the path and filename specified. The
	 * .xml extension is added to the filename automatically.
	 */
	protected final BufferedWriter openWriter(String filename,
			String outputDir, boolean replace) throws IOException {

		StringBuilder path = new StringBuilder();
		path.append(outputDir);
		if (!outputDir.endsWith(File.separator)) {
			path.append(File.separator);
		}
		path.append(filename);
		path.append(".xml");

		File outputFile = new File(path.toString());
		return openFileWriter(outputFile, replace);
	}

	/*
	 * Opens a writer for the specified file. Appends to an existing file unless
	 * replace is set.
	 */
	protected static BufferedWriter openFileWriter(File outputFile,
			boolean replace) throws IOException {

		// With replace false the file is appended to, not truncated.
		if (outputFile.exists() && replace) {
			LOG.warn("Overwriting existing output file: "
					+ outputFile.getAbsolutePath());
		}
		File parentDir = outputFile.getParentFile();
		if (parentDir != null && !parentDir.exists()) {
			boolean mkdir = parentDir.mkdirs();
			if (!mkdir) {
				throw new IOException("Could not create directory: "
						+ outputFile.getAbsolutePath());
			}
		}

		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile,
				!replace));
		return writer;
	}

	private static File buildFile(String filename, String outputDir) {
		StringBuilder path = new StringBuilder();
		path.append(outputDir);
		if (!outputDir.endsWith(File.separator)) {
			path.append(File.separator);
		}
		path.append(filename);
		path.append(".xml");

		File outputFile = new File(path.toString());
		return outputFile;
	}

	/**
	 * Each item gets a new random solr id, so repeated exports of the same set give different ids.
	 * Fields that fail their type check are silently dropped.
	 */
	protected final void writeSet(MetricsSet set, Writer sink)
			throws XmlException {
		XmlWriter writer = new XmlWriter(sink);
		writer.writeFormatOpen(OutputFormat.XML);

		for (Item item : set) {

			writer.writeFormatOpen(OutputFormat.ITEM);
			String solrId = UUID.randomUUID().toString();
			writer.writeElement(OutputFormat.SOLRID_STRING, solrId);

			for (String key : item.keySet()) {
				buildField(writer, key, item.get(key));
			}

			writer.writeFormatClose(OutputFormat.ITEM);
		}
		writer.writeFormatClose(OutputFormat.XML);
		writer.flush();
	}

	/**
	 * Unlike writeSet, this does not flush, so the caller must flush the sink.
	 */
	protected final void writeSetWithStrings(MetricsSet set, Writer sink)
			throws XmlException {
		XmlWriter writer = new XmlWriter(sink);
		writer.writeFormatOpen(OutputFormat.XML);

		for (Item item : set) {

			writer.writeFormatOpen(OutputFormat.ITEM);
			String solrId = UUID.randomUUID().toString();
			writer.writeElement(OutputFormat.SOLRID_STRING, solrId);

			for (String key : item.keySet()) {
				buildField(writer, key, item.getString(key));
			}

			writer.writeFormatClose(OutputFormat.ITEM);
		}
		writer.writeFormatClose(OutputFormat.XML);
	}

}
