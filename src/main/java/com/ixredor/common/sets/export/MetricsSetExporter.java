package com.ixredor.common.sets.export;

import com.ixredor.common.sets.DataFormatter;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes a set as delimited text: one header line, then one line per item, with columns in tag
 * order. Subclasses choose the separator and may override formatValue.
 */
public abstract class MetricsSetExporter {

	private static final Logger LOG = LoggerFactory.getLogger(MetricsSetExporter.class);
	private MetricsSet set;
	private File file;
	private String separator;
	private String lineSeparator;
	private ArrayList<String> tags;
	private ArrayList<String> headers;
	private boolean forceHeaderToUpperCase;

	/**
	 * Sets the source MetricsSet and the write destination File. Column headers
	 * are set to the tags of the set.
	 */
	public MetricsSetExporter(MetricsSet set, File file, String separator) {
		this.set = set;
		this.file = file;
		this.separator = separator;
		// The platform line separator is used, so the same set produces different bytes on Windows
		// and Unix.
		lineSeparator = System.getProperty("line.separator");
		//Default column headers to the tags of the set
		tags = set.getTags();
		// Headers and tags point to the same list until setHeaders gives headers its own list.
		headers = tags;
		forceHeaderToUpperCase = false;
	}

	/**
	 * Sets the item tags representing each column.
	 */
	public void setTags(String[] names) {
		tags = new ArrayList<String>();
		for (String name : names) {
			tags.add(name);
		}
		// This also resets headers to the new tags, so call setHeaders after setTags, not before.
		headers = tags;
	}

	/**
	 * Set the header values for each column. Length of array must be equal to
	 * the length of the tag list.
	 */
	public void setHeaders(String[] names) throws MetricsSetExporterException {
		// Each header labels the column at the same index, so the counts must match.
		if (tags == null || tags.size() != names.length) {
			throw new MetricsSetExporterException("Header and tags must be of"
					+ " the same length.");
		}
		headers = new ArrayList<String>();
		for (String name : names) {
			headers.add(name);
		}
	}
	
	public void setForceHeaderToUpperCase(boolean v) {
		forceHeaderToUpperCase = v;
	}
	
	public boolean getForceHeaderToUpperCase() {
		return forceHeaderToUpperCase;
	}

	/**
	 * Exports the data to the specified file.
	 */
	public void export() throws MetricsSetExporterException {
		//Initialize the writer
		FileWriter writer = null;
		// FileWriter replaces any existing file and uses the platform default encoding.
		LOG.info("Exporting set to: " + file.getAbsolutePath());
		try {
			writer = new FileWriter(file);
		} catch (IOException ex) {
			throw new MetricsSetExporterException("Problem initializing file "
					+ "writer.", ex);
		}

		try {
			//Write header
			writeHeader(writer);
			//Write each item
			for (Item item : set) {
				writeItem(item, writer);
			}
			try {
				writer.close();
			} catch (IOException ex) {
				throw new MetricsSetExporterException("Problem closing file writer.", ex);
			}
			LOG.info("Set exported.");
		} finally {
			// Close errors are swallowed so they cannot replace an exception thrown while writing.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	/**
	 * Write the headers.
	 */
	private void writeHeader(FileWriter writer) throws MetricsSetExporterException {
		try {
			boolean isFirst = true;
			for (String header : headers) {
				if (!isFirst) {
					writer.write(separator);
				} else {
					isFirst = false;
				}
				
				writer.write(forceHeaderToUpperCase ? header.toUpperCase() : header);
			}
		} catch (IOException ex) {
			throw new MetricsSetExporterException("Problem writing header.", ex);
		}
	}

	/**
	 * Write the values for a single item.
	 */
	private void writeItem(Item item, FileWriter writer) throws MetricsSetExporterException {
		try {
			boolean isFirst = true;
			// The separator comes before each item rather than after. The file therefore has no
			// trailing newline, and an empty set produces the header line only.
			writer.write(lineSeparator);
			for (String tag : tags) {
				if (!isFirst) {
					writer.write(separator);
				} else {
					isFirst = false;
				}
				writer.write(formatValue(item.get(tag)));
			}
		} catch (IOException ex) {
			throw new MetricsSetExporterException("Problem writing item.", ex);
		}
	}

	/**
	 * Applies logic to the value just before writing to file.
	 */
	protected String formatValue(Object value) {
		return DataFormatter.getInstance().format(value);
	}
	
}
