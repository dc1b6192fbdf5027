package com.ixredor.common.util.files.archive;

import com.ixredor.common.archive.OutputFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Finds the archived copies of a file.
 */
public final class ArchiveUtilities {

	private ArchiveUtilities() {
	}

	/**
	 * Lists the archived copies of the given file that sit beside it (its name followed by the
	 * extension of a compressed format, such as "a.csv.gz"), oldest first. The list is empty when
	 * there are none.
	 */
	public static ArrayList<File> listFilesByModified(final File file) {
		final ArrayList<File> found = new ArrayList<File>();
		final File dir = file.getAbsoluteFile().getParentFile();
		final File[] files = (dir == null) ? null : dir.listFiles();
		if (files != null) {
			for (File candidate : files) {
				final OutputFormat format = OutputFormat.fromFile(candidate);
				if (format.compressed && candidate.getName()
						.equalsIgnoreCase(file.getName() + "." + format.name())) {
					found.add(candidate);
				}
			}
		}
		found.sort(Comparator.comparingLong(File::lastModified));
		return found;
	}
}
