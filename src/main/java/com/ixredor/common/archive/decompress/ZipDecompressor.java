/*
 * Extracts a zip archive that may hold at most one entry, writing that entry's bytes to the
 * destination.
 */
package com.ixredor.common.archive.decompress;

import com.ixredor.common.archive.ArchiveException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipInputStream;

public final class ZipDecompressor extends Decompressor {

	public ZipDecompressor(final File source) {
		super(source);
	}

	@Override
	public final void decompress(final File dest) throws ArchiveException {
		ZipInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new ZipInputStream(new FileInputStream(source));
			// Counts entries as they are read, so that a second entry is detected.
			int numFiles = 0;

			final int BUFFER = 1024;
			final byte[] b = new byte[BUFFER];

			int count;

			// We only read one file.
			while (in.getNextEntry() != null) {
				numFiles++;
				// By the time the second entry is found, the first has already been written to
				// dest and closed, so the file is left behind when the call fails.
				if (numFiles > 1) {
					// only one file per zip is supported
					throw new ArchiveException("Zip archive contains more than 1 file. Only 1 file is supported.");
				}
				// Opened per entry. Under the one-entry rule, this runs only once for a successful
				// call.
				out = new FileOutputStream(dest);

				// read returns -1 at the end of the current entry, not of the whole archive, so
				// this loop copies exactly one entry.
				while ((count = in.read(b)) > 0) {
					out.write(b, 0, count);
				}

				in.closeEntry();
				out.close();
			}
		} catch (final Exception e) {
			// This also catches the ArchiveException thrown for a second entry and wraps it again
			// with both paths.
			throw new ArchiveException("Problem unarchiving "
				+ source.getAbsolutePath() + " to " + dest.getAbsolutePath(), e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (final IOException e) {
					// ignore
				}
			}

			// out was already closed inside the loop on the normal path. This covers the case
			// where an exception struck mid-entry.
			if (out != null) {
				try {
					out.close();
				} catch (final IOException e) {
					// ignore
				}
			}
		}
	}
}
