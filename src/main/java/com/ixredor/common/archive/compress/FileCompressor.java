/*
 * Compresses one source file, choosing gzip or zip from the destination file as OutputFormat
 * classifies it. It checks the destination first, then delegates to GzipCompressor or
 * ZipCompressor, and can then copy the source's modification time onto the result.
 */
package com.ixredor.common.archive.compress;

import com.ixredor.common.archive.ArchiveException;
import com.ixredor.common.archive.ArchiveSupport;
import com.ixredor.common.archive.OutputFormat;

import java.io.File;

public final class FileCompressor extends ArchiveSupport {

	private File source;

	public FileCompressor(final File source) {
		this.source = source;
	}

	/**
	 * Same as archive, but the destination keeps the modification time of its own writing.
	 */
	public final void archiveToFile(final File dest, final boolean overwrite)
		throws ArchiveException {
		archive(dest, overwrite, false);
	}

	public final void archive(final File dest, final boolean overwrite,
		final boolean useSourceModTime) throws ArchiveException {
		checkDestination(dest, overwrite);

		// Compress the file.
		final OutputFormat theOutputFormat = OutputFormat.fromFile(dest);
		switch (theOutputFormat) {
		case GZ:
			new GzipCompressor(source).compress(dest);
			break;

		case ZIP:
			new ZipCompressor(source).compress(dest);
			break;

		// Other formats fail only here, after checkDestination may already have deleted an
		// existing destination.
		default:
			throw new ArchiveException("Archive type "
				+ theOutputFormat.name() + " is not handled.");

		}

		// Runs after compression, because the writes themselves reset the destination's
		// modification time.
		if (useSourceModTime) {
			dest.setLastModified(source.lastModified());
		}
	}
}
