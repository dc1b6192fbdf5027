package com.ixredor.common.archive;

import java.io.File;

/**
 * The file formats an archive step reads and writes. The lower-case name of a compressed format is
 * its file extension.
 */
public enum OutputFormat {

	PLAIN(false),
	GZ(true),
	ZIP(true);

	/** Whether a file of this format must be decompressed before it is read. */
	public final boolean compressed;

	private OutputFormat(final boolean compressed) {
		this.compressed = compressed;
	}

	/**
	 * The format named by the file's extension (case ignored); PLAIN for any other name.
	 */
	public static OutputFormat fromFile(final File file) {
		final String name = file.getName().toLowerCase();
		for (OutputFormat format : values()) {
			if (format.compressed && name.endsWith("." + format.name().toLowerCase())) {
				return format;
			}
		}
		return PLAIN;
	}
}
