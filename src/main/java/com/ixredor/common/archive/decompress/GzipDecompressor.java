package com.ixredor.common.archive.decompress;

import com.ixredor.common.archive.ArchiveException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public final class GzipDecompressor extends Decompressor {

	public GzipDecompressor(final File source) {
		super(source);
	}
	
	/**
	 * The bytes are copied as they are, so any payload, text or binary, comes out unchanged.
	 */
	@Override
	public final void decompress(final File dest)
			throws ArchiveException {
		InputStream br = null;
		OutputStream bw = null;
		try {
			final int BUFFER = 1024;
			final byte[] c = new byte[BUFFER];
			int count;
			br = new GZIPInputStream(new FileInputStream(source));
			bw = new BufferedOutputStream(new FileOutputStream(dest));
			// The loop ends at -1 from read. A GZIPInputStream given a non-empty buffer does not return 0.
			while ((count = br.read(c)) > 0) {
				bw.write(c, 0, count);
			}
			bw.close();
		} catch (final FileNotFoundException e) {
			throw new ArchiveException("Problem unarchiving "
					+ source.getAbsolutePath() + " to "
					+ dest.getAbsolutePath(), e);
		} catch (final IOException e) {
			throw new ArchiveException("Problem unarchiving "
					+ source.getAbsolutePath() + " to "
					+ dest.getAbsolutePath(), e);
		} finally {
			try {
				// The writer is closed first so its buffered output reaches dest.
				if (bw != null) {
					bw.close();
				}
			} catch (final IOException e) {
				// Ignore.
			}
			try {
				if (br != null) {
					br.close();
				}
			} catch (final IOException e) {
				// Ignore.
			}
		}
	}
	
}
