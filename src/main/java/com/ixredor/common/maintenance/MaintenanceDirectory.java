/*
 * Resolves a subdirectory named maintenance inside the directory given by MetricsDir and creates
 * it if it is missing. One instance is built on first request, and getDir hands out its File.
 */
package com.ixredor.common.maintenance;

import com.ixredor.common.config.MetricsDir;

import java.io.File;

public final class MaintenanceDirectory {

	private static final String DIR_NAME = "maintenance";
	private static MaintenanceDirectory instance = null;
	private File dir;

	// ------------------------------------------------------------------------
	// -----  constructor
	// ------------------------------------------------------------------------
	
	public MaintenanceDirectory() throws MaintenanceException {
		File parentDir;
		try {
			// Any failure from MetricsDir is wrapped, so callers only ever see
			// MaintenanceException.
			parentDir = MetricsDir.getInstance().getDir();
		} catch (Exception e) {
			throw new MaintenanceException("Problem getting maintenance parent dir.", e);
		}
		dir = new File(parentDir, DIR_NAME);
		// mkdirs runs only when the path does not exist, and a false result from it means the
		// directory could not be created.
		if (!(dir.exists() || dir.mkdirs())) {
			throw new MaintenanceException("Problem creating maintenance directory: " + dir.getAbsolutePath());
		}
	}
	
	// ------------------------------------------------------------------------
	// -----  interface methods
	// ------------------------------------------------------------------------
	
	/**
	 * Get instance of this class.
	 * 
	 * @return the instance
	 */
	public static MaintenanceDirectory getInstance() throws MaintenanceException {
		// If the constructor throws, instance stays null, so the next call tries again.
		if (instance == null) {
			instance = new MaintenanceDirectory();
		}
		return instance;
	}
	
	// ------------------------------------------------------------------------
	// -----  accessors
	// ------------------------------------------------------------------------
	
	/**
	 * @return the dir
	 */
	public final File getDir() {
		return dir;
	}

}
