package com.ixredor.common.models.trim;

import com.ixredor.common.fileutils.FileUtilities;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.io.filefilter.AgeFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Model for trimming old files from a directory.
 *
 */
public class TrimFilesModel extends TrimModel {
	private static final Logger logger = LoggerFactory.getLogger(TrimFilesModel.class);
	
	/**
	 * Fails before anything is deleted if 'dir' is missing or is not a directory. Otherwise it
	 * collects the files older than the cutoff, asks for confirmation unless forced, deletes them,
	 * and can then prune empty directories.
	 */
	@Override
	protected final void trimBefore(boolean force, Calendar cutoff) {
		try {
			File dir = new File(getString("dir", true));

			if (!dir.exists()) {
				throw new Exception("'dir' doesn't exist: " + dir.getAbsolutePath());
			}

			if (!dir.isDirectory()) {
				throw new Exception("'dir' is not a directory: " + dir.getAbsolutePath());
			}

			boolean recurse = isArgEmpty("recurse");
			boolean emptyDirs = isArgEmpty("emptydirs");

			// emptydirs only takes effect together with recurse, so the warning makes sure the
			// flag is not dropped silently.
			if (emptyDirs && !recurse) {
				logger.warn("-emptyDirs will be ignored since -recurse is not also provided");
			}

			ArrayList<File> oldFiles = collectOldFiles(dir, recurse, cutoff);

			// The prompt appears only when there is something to delete. An empty result skips the
			// question.
			if (!force && oldFiles.size() > 0) {
				confirm("Are you sure you want to delete " + oldFiles.size() + " files?");
			}

			for (File oldFile : oldFiles) {
				oldFile.delete();
			}

			// This runs after the file deletions, so directories emptied by this trim are removed
			// as well.
			if (emptyDirs && recurse) {
				logger.info("Deleting empty directories.");
				FileUtilities.cleanDirectoryTree(dir, false, true);
			}
		} catch (Throwable t) {
			// trimBefore declares no checked exceptions, so they are rethrown here unwrapped.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Gather a collection of files that are older than the specified cutoff age.
	 * 
	 * @param dir
	 * @param recurse if true, recurse into sub-directories
	 * @param cutoff
	 * @return a (possibly empty) collection of files older than the specified age.
	 */
	private ArrayList<File> collectOldFiles(File dir, boolean recurse, Calendar cutoff) {
		return collectFiles(dir, recurse, ageFilter(cutoff));
	}

	/**
	 * Walks depth first. Only regular files are tested against the filter and returned;
	 * directories are never added themselves.
	 */
	private ArrayList<File> collectFiles(File dir, boolean recurse,
			FileFilter filter) {
		ArrayList<File> files = new ArrayList<File>();

		File[] children = dir.listFiles();
		if (children == null) {
			logger.warn("Could not list directory: " + dir.getAbsolutePath());
			return files;
		}

		for (File f : children) {
			if (f.isFile()) {
				if (filter.accept(f)) {
					files.add(f);
				}
			} else if (f.isDirectory() && recurse) {
				files.addAll(collectFiles(f, recurse, filter));
			}
		}

		return files;
	}

	/**
	 * With acceptOlder set to true, a file matches when its last-modified time is at or before the
	 * cutoff.
	 */
	private static FileFilter ageFilter(Calendar cutoff) {
		return new AgeFileFilter(cutoff.getTime(), true);
	}

	/** {@inheritDoc} */
	@Override
	public String getDescription() {
		return "Trim files from the file system.";
	}

	/** {@inheritDoc} */
	@Override
	public String getTitle() {
		return "Trim Files";
	}

	/** {@inheritDoc} */
	@Override
	public final String usage() {
		return super.usage() + 
			"<br/>[-recurse] search for files to delete recursively<br/>" +
			"[-emptyDirs] delete all empty sub-directories after trimming; only applies when -recurse is also provided"; 
	}

	// Rethrows any throwable without wrapping it, checked or not.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
