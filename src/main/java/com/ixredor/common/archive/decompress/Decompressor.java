/*
 * Abstract base for single-format decompressors: it holds the source archive and writes the
 * extracted content to a given destination.
 */
package com.ixredor.common.archive.decompress;

import com.ixredor.common.archive.ArchiveException;

import java.io.File;

public abstract class Decompressor {
	
	protected File source;
	
	public Decompressor(final File source) {
		this.source = source;
	}
	
	public abstract void decompress(final File dest)
			throws ArchiveException;
}
