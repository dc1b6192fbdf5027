package com.ixredor.parse.file;

import java.io.File;

/**
 * The kinds of factor files, told apart by the start of the file name (case ignored), e.g.
 * "factorA1_201001.txt" or "SRF_201001.txt.gz". Only the start is looked at, so a name that still
 * carries an archive extension gives the same type as the file inside.
 */
public enum FileType {
	HLLMON2, FACTORA1, FACTORA2, FACTORB1, FACTORB2, FRR, SRF, UNKNOWN;

	/**
	 * A null file or a name that starts with no known prefix gives UNKNOWN.
	 */
	public static FileType detect(File file) {
		if (file != null) {
			String name = file.getName().toUpperCase();
			for (FileType type : values()) {
				if (type != UNKNOWN && name.startsWith(type.name())) {
					return type;
				}
			}
		}
		return UNKNOWN;
	}
}
