/*
 * Hands the inherited input file to a ParserFactory built with this job as its settings, which
 * returns a reader matched to the file's detected type. The private helper returns the six digits
 * after the first underscore of a file name, so "report_123456.txt" gives "123456", and throws a
 * JobException when the name doesn't fit that pattern.
 */
package com.ixredor.parse.file;

import com.ixredor.export.StreamHandler;
import com.ixredor.ingest.AbstractFileIndexJob;
import com.ixredor.jobs.JobException;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateNamedFileHandler extends AbstractFileIndexJob {

	private ParserFactory parserFactory;

	public DateNamedFileHandler() {
		parserFactory = new ParserFactory(this);
	}

	@Override
	public StreamHandler saveProcessedFiles() {
		return parserFactory.createParser(inputFile);
	}

	private static String gzipFile(File target) throws JobException {

		Pattern pattern = Pattern.compile("[^_]+_([0-9]{6})\\..*");
		Matcher matcher = pattern.matcher(target.getName());

		boolean matches = matcher.matches();

		if (matches && matcher.groupCount() == 1) {
			return matcher.group(1);
		} else {
			throw new JobException(
					"Problem parsing date from file name: " + target.getName());
		}
	}

}
