/*
 * Abstract base for single-format compressors: it holds the source file and writes that file's
 * compressed form to a given destination.
 */
package com.ixredor.common.archive.compress;

import com.ixredor.common.archive.ArchiveException;

import java.io.File;

public abstract class Compressor {

	protected File source;

	public Compressor(final File source) {
		this.source = source;
	}

	public abstract void compress(final File dest) throws ArchiveException;
}
