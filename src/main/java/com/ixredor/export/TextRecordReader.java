package com.ixredor.export;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

/*
 * Reads text records line by line. The first record read is kept as the
 * header.
 */
public abstract class TextRecordReader extends ParsedRecord {

	private ArrayList<String> headers = null;

	/*
	 * Return fields in the current row. Will read headers on first run.
	 */
	@Override
	protected Fields readRecord(Object reader) throws ConverterException,
			IOException {
		// 1. read fields - this will differ based on the subclass

		String[] i_fields = readFields((BufferedReader) reader);
		if (i_fields == null) {
			return null;
		}

		// 2. handle headers
		if (headers == null) {
			headers = new ArrayList<String>(Arrays.asList(i_fields));
			i_fields = readFields((BufferedReader) reader);

			if (i_fields == null) {
				return null;
			}
		}

		return new Fields(headers, new ArrayList<String>(Arrays
				.asList(i_fields)));
	}

	@Override
	protected final Object openReader(InputStream data) {
		return new BufferedReader(new InputStreamReader(data));
	}

	@Override
	protected final void closeReader(Object reader) throws IOException {
		((BufferedReader) reader).close();
	}

	/**
	 * Must return null at end of input. Headers stay null until the first readRecord.
	 */
	protected abstract String[] readFields(BufferedReader reader)
			throws IOException;

	/*
	 * Gets the headers from the header line read.
	 */
	public final ArrayList<String> getHeaders() {
		return headers;
	}

}
