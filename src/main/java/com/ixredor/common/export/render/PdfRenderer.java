/*
 * Turns a set into tab-separated text and passes it to PdfExporter, whose file is returned.
 */
package com.ixredor.common.export.render;

import com.ixredor.common.export.PdfExporter;
import com.ixredor.common.filtertable.KeyProvider;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;

import java.io.File;
import java.util.ArrayList;

/**
 * Renders a set to PDF as a tab-separated table: a line of labels, then one line an item.
 */
public final class PdfRenderer implements Renderer {

	@Override
	public File render(MetricsSet set, KeyProvider xmlMap) {
		ArrayList<String> fields = new ArrayList<String>();
		StringBuilder text = new StringBuilder();
		for (String field : set.getTags()) {
			// A null map keeps each tag under its own name; a null label drops the field, so
			// fields lists only the shown columns, in tag order.
			String label = xmlMap == null ? field : xmlMap.getKey(field);
			if (label != null) {
				fields.add(field);
				text.append(fields.size() > 1 ? "\t" : "").append(label);
			}
		}
		for (Item item : set) {
			text.append('\n');
			for (int i = 0; i < fields.size(); i++) {
				Object value = item.get(fields.get(i));
				// A null value gives an empty cell, so every line keeps one column for each label.
				text.append(i > 0 ? "\t" : "").append(value == null ? "" : value);
			}
		}
		return new PdfExporter().renderToPdf(text.toString());
	}
}
