/*
 * Streams the source file through a gzip encoder into the destination in 1024-byte chunks.
 */
package com.ixredor.common.archive.compress;

import com.ixredor.common.archive.ArchiveException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class GzipCompressor extends Compressor {

	public GzipCompressor(final File source) {
		super(source);
	}

	@Override
	public final void compress(final File dest) throws ArchiveException {
		FileInputStream is = null;
		FileOutputStream os = null;
		GZIPOutputStream gzipos = null;
		try {
			is = new FileInputStream(source);
			os = new FileOutputStream(dest);
			gzipos = new GZIPOutputStream(os);
			final byte[] b = new byte[1024];

			int i;
			// read returns the number of bytes it got, or -1 at end of file. Only i bytes are
			// written because the last chunk is usually partial.
			while ((i = is.read(b)) != -1) {
				gzipos.write(b, 0, i);
			}
			// finish writes the gzip trailer, so the output is complete before any stream is
			// closed.
			gzipos.finish();
		} catch (final Exception e) {
			// Any failure, including a missing source or an unwritable destination, becomes an
			// ArchiveException naming the destination path.
			throw new ArchiveException("Problem archiving to: "
				+ dest.getAbsolutePath(), e);
		} finally {
			// Each close is guarded separately so that a failure in one still lets the others run.
			// Closing os after gzipos, which wraps it, repeats an already-finished close.
			try {
				if (gzipos != null) {
					gzipos.close();
				}
			} catch (final IOException e) {
				// Ignore.
			}
			try {
				if (os != null) {
					os.close();
				}
			} catch (final IOException e) {
				// Ignore.
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (final IOException e) {
				// Ignore.
			}
		}
	}
}
