package com.ixredor.export;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

/*
 * Iterates through lines in a CSV file. Assumes that the first line is a
 * header.
 */
public class CsvRecordReader extends ParsedRecord {

	private ArrayList<String> headers = null;

	/*
	 * Return fields in the current row. Will read headers on first run.
	 */
	@Override
	protected Fields readRecord(Object reader) throws IOException {
		// The first row read becomes the headers for the life of this reader. A file with only a
		// header returns null.
		CSVReader csvReader = (CSVReader) reader;
		String[] i_fields = csvReader.readNext();

		if (i_fields == null) {
			return null;
		} else {
			if (headers == null) {
				headers = new ArrayList<String>(Arrays.asList(i_fields));
				// Reading again here means the header row is never returned as data.
				i_fields = ((CSVReader) reader).readNext(); // get first row
			}
			if (i_fields == null) {
				return null;
			} else {
				return new Fields(headers, new ArrayList<String>(
						Arrays.asList(i_fields)));
			}
		}
	}

	@Override
	protected final Object openReader(InputStream data) {
		return new CSVReader(new BufferedReader(new InputStreamReader(data)));
	}

	@Override
	protected final void closeReader(Object reader) throws IOException {
		((CSVReader) reader).close();
	}

}
