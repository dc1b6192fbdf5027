/*
 * Extracts a gzip or zip archive, fixing the format once in the constructor by classifying the
 * source file with OutputFormat. decompressToDir names the output after the source with its
 * extension stripped, runs the shared destination check, delegates to GzipDecompressor or
 * ZipDecompressor, and returns the new file.
 */
package com.ixredor.common.archive.decompress;

import com.ixredor.common.fileutils.FileUtilities;
import com.ixredor.common.archive.ArchiveException;
import com.ixredor.common.archive.ArchiveSupport;
import com.ixredor.common.archive.OutputFormat;

import java.io.File;

public final class FileDecompressor extends ArchiveSupport {

	private File source;

	/**
	 * Set once from the source file and used by every later switch, so it reflects the source name
	 * at construction time.
	 */
	private OutputFormat archiveType;

	public FileDecompressor(final File source) {
		this.source = source;
		this.archiveType = OutputFormat.fromFile(source);
	}

	public final boolean isCompressed() {
		// Reports OutputFormat's compressed flag for the detected format.
		return archiveType.compressed;
	}

	/**
	 * Checks the destination given by the caller, then extracts with the decompressor that matches
	 * archiveType.
	 */
	private void decompressInPlace(final File dest, final boolean overwrite)
		throws ArchiveException {
		checkDestination(dest, overwrite);

		// Output file is identified, decompress.
		switch (archiveType) {
		case GZ:
			new GzipDecompressor(source).decompress(dest);
			break;

		case ZIP:
			new ZipDecompressor(source).decompress(dest);
			break;

		default:
			throw new ArchiveException("Archive type "
				+ archiveType.name() + " is not handled.");
		}
	}

	public final File decompressToDir(final File dir, final boolean overwrite)
		throws ArchiveException {
		String strippedName;
		// A null result from stripExtension means no output name could be formed, so the method
		// stops before touching the directory.
		if ((strippedName = FileUtilities.stripExtension(source.getName())) == null) { throw new ArchiveException(
			"Problem forming destination file name from: "
				+ source.getName()); }

		// The output goes in dir under the stripped name. This is the same File that is returned
		// to the caller.
		final File dest = new File(dir, strippedName);
		checkDestination(dest, overwrite);

		// Output file is identified, decompress.
		switch (archiveType) {
		case GZ:
			new GzipDecompressor(source).decompress(dest);
			break;

		case ZIP:
			new ZipDecompressor(source).decompress(dest);
			break;

		// Unhandled formats fail only after checkDestination may have deleted an existing file of
		// that name.
		default:
			throw new ArchiveException("Archive type "
				+ archiveType.name() + " is not handled.");
		}

		return dest;
	}
}
