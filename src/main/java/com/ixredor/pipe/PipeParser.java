package com.ixredor.pipe;

import com.ixredor.export.ConverterException;
import com.ixredor.export.ParsedRecord;
import com.ixredor.export.TabDelimitedReader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads a delimited file with a header row, one item per row. The pipes of the original file have
 * been turned into tabs before it gets here. Subclasses add columns to every row in addColumns.
 */
public class PipeParser extends TabDelimitedReader {

	@Override
	protected ParsedRecord.Fields readRecord(Object reader) throws ConverterException, IOException {
		ParsedRecord.Fields fields = super.readRecord(reader);
		// A null record marks the end of the input and gets no columns.
		if (fields != null) {
			addColumns(fields.getNames(), fields.getValues());
		}
		return fields;
	}

	/**
	 * Called for every row with the row's live name and value lists. Adds nothing by default.
	 */
	protected void addColumns(ArrayList<String> names, ArrayList<String> values) {
	}
}
