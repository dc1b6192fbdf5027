package com.ixredor.common.archive.compress;

import com.ixredor.common.archive.ArchiveException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipCompressor extends Compressor {

	public ZipCompressor(final File source) {
		super(source);
	}

	/**
	 * Writes a zip with exactly one entry. ZipDecompressor accepts only archives with a single
	 * entry.
	 */
	@Override
	public final void compress(final File dest) throws ArchiveException {
		FileInputStream is = null;
		FileOutputStream os = null;
		ZipOutputStream zipos = null;
		try {

			is = new FileInputStream(source);
			os = new FileOutputStream(dest);
			zipos = new ZipOutputStream(os);
			// The archive holds a single entry named after the source file.
			zipos.putNextEntry(new ZipEntry(source.getName()));
			final byte[] b = new byte[1024];

			int i;
			while ((i = is.read(b)) != -1) {
				zipos.write(b, 0, i);
			}
			zipos.finish();
		} catch (final Exception e) {
			// Any failure, including a missing source, surfaces as ArchiveException with the cause
			// kept.
			throw new ArchiveException("Problem archiving to: "
				+ dest.getAbsolutePath(), e);
		} finally {
			try {
				// zipos is finished above, so the entry and zip directory are written before os is
				// closed.
				if (zipos != null) {
					zipos.close();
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
