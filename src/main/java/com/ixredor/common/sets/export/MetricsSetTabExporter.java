package com.ixredor.common.sets.export;

import com.ixredor.common.sets.MetricsSet;

import java.io.File;

/**
 * Provides functionality to export MetricsSets as TAB delimited files.
 */
public class MetricsSetTabExporter extends MetricsSetExporter {

	/**
	 * Sets the source MetricsSet and the write destination File. Column headers
	 * are set to the tags of the set.
	 */
	public MetricsSetTabExporter(MetricsSet set, File file) {
		// Uses a tab separator with the base formatting. Unlike the CSV exporter, values are not
		// escaped.
		super(set, file, "\t");
	}

}
