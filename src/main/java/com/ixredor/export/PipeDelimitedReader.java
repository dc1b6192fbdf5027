/*
 * Splits each line it reads into fields on the pipe character, and returns null once the reader
 * has no more lines.
 */
package com.ixredor.export;

import java.io.BufferedReader;
import java.io.IOException;

public class PipeDelimitedReader extends TextRecordReader {

	private static String DELIMITER = "\\|";

	@Override
	protected String[] readFields(BufferedReader reader) throws IOException {
		String line = null;
		if ((line = reader.readLine()) == null) { return null; }

		// The -1 limit keeps trailing empty fields, so "a||" yields three fields.
		return line.split(DELIMITER, -1);
	}

}
