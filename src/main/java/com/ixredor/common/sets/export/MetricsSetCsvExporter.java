package com.ixredor.common.sets.export;

import com.ixredor.common.sets.MetricsSet;

import java.io.File;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Provides functionality to export MetricsSets as CSV files.
 */
public class MetricsSetCsvExporter extends MetricsSetExporter {
	
	/**
	 * Matches text made only of digits, commas and dots with an optional leading minus, e.g.
	 * "-1,234.5" or "007".
	 */
	private static final String numericPattern = "-?([0-9,\\.]+)";
	private boolean quoteNumbers = true;

	/**
	 * Sets the source MetricsSet and the write destination File. Column headers
	 * are set to the tags of the set.
	 */
	public MetricsSetCsvExporter(MetricsSet set, File file) {
		super(set, file, ",");
	}
	
	public MetricsSetCsvExporter(MetricsSet set, File file, boolean quoteNumbers) {
		this(set, file);
		this.quoteNumbers = quoteNumbers;
	}
	
	/**
	 * Override so values can be escaped.
	 */
	@Override
	protected final String formatValue(Object value) {
		// Escaping runs before the pattern check, so a value such as "1,234" is already quoted by
		// escapeCsv and is not wrapped again.
		String formatted = StringEscapeUtils.escapeCsv(super.formatValue(value));
		if (quoteNumbers 
				&& value instanceof String 
				&& formatted.matches(numericPattern)) {
			// Only String values are wrapped, e.g. "007" becomes "'007" in quotes; Number values
			// are written as formatted.
			formatted = "\"'" + formatted + "\"";
		}
		return formatted;
	}
}
