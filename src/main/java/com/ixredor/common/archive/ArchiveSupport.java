/*
 * Destination check that both the compressor and decompressor front ends run before writing an
 * output file.
 */
package com.ixredor.common.archive;

import java.io.File;

public class ArchiveSupport {

	/**
	 * Prepares dest for writing. An existing file is deleted only when overwrite is true, and
	 * otherwise an exception is thrown. A missing parent directory is created. A null parent, as
	 * with a bare relative name, needs no directory.
	 */
	protected static void checkDestination(final File dest,
		final boolean overwrite) throws ArchiveException {
		if (dest.exists()) {
			if (!overwrite) { throw new ArchiveException(
				"Destination file already exists: " + dest.getAbsolutePath()); }

			final boolean deleted = dest.delete();
			if (!deleted) { throw new ArchiveException(
				"Problem deleting preexisting destination file: "
					+ dest.getAbsolutePath()); }
		} else if (dest.getParentFile() != null && !dest.getParentFile().exists() && !dest.getParentFile().mkdirs()) {
			throw new ArchiveException(
				"Problem creating parent directory for destination file: "
					+ dest.getAbsolutePath());
		}
	}
}
