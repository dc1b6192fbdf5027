package com.ixredor.common.archive.decompress;

import com.ixredor.common.archive.ArchiveException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

public final class GzipDecompressor extends Decompressor {

	public GzipDecompressor(final File source) {
		super(source);
	}
	
	/**
	 * The data goes through a character reader and writer, so it is decoded and re-encoded with
	 * the platform default charset.
	 */
	@Override
	public final void decompress(final File dest)
			throws ArchiveException {
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
			final int BUFFER = 1024;
			final char[] c = new char[BUFFER];
			int count;
			br = new BufferedReader(new InputStreamReader(
					new GZIPInputStream(new FileInputStream(source))));
			bw = new BufferedWriter(new FileWriter(dest));
			// The loop ends at -1 from read. A Reader with a non-empty buffer does not return 0.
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
