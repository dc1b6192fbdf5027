/*
 * Runs the alternate file index job over pipe-delimited files by first rewriting them as
 * tab-delimited, then parsing each file with a new PipeParser.
 */
package com.ixredor.pipe;

import com.ixredor.common.fileutils.FileUtilities;
import com.ixredor.common.fileutils.FileUtilitiesException;
import com.ixredor.export.StreamHandler;
import com.ixredor.ingest.AlternateFileIndexJob;
import com.ixredor.ingest.ProcessingException;

import java.io.File;

public class PipeConverter extends AlternateFileIndexJob {
	
	@Override
	public StreamHandler saveProcessedFiles() {
		return new PipeParser();
	}

	@Override
	protected final File prepareInput(final File originalInFile) throws ProcessingException {
		try {
			// The pattern is a regex, so the pipe is escaped; a row a|b|c becomes a, b and c
			// separated by tabs.
			return FileUtilities.replaceInFile(originalInFile, "\\|", "\t", false);
		} catch (FileUtilitiesException e) {
			throw new ProcessingException("Problem replacing pipes with tabs in file: "
					+ originalInFile.getAbsolutePath(), e);
		}
	}
}
