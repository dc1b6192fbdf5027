package com.ixredor.common.maintenance;

import java.io.File;
import java.io.IOException;

//
//                        Scheduled maintenance marker file
//                
//   -----------------------------------------------------------------------------------------------------------------------               
//   This is a simple handler to manage the scheduled maintenance marker file.
//   
//   It ensures that one and only one file exists with the given name in the maintenance directory.
//   -----------------------------------------------------------------------------------------------------------------------
//   
public final class ScheduledMaintenanceMarker {

	private static final String FILE_NAME = "metrics-server.scheduled-maintenance";
	private static ScheduledMaintenanceMarker instance = null;
	private File file;

	// ------------------------------------------------------------------------
	// -----  constructor
	// ------------------------------------------------------------------------

	public ScheduledMaintenanceMarker() throws MaintenanceException {
		// Getting the maintenance directory creates it if needed, so a failure there is thrown
		// from this constructor.
		file = new File(MaintenanceDirectory.getInstance().getDir(), FILE_NAME);
	}
	
	// ------------------------------------------------------------------------
	// -----  interface methods
	// ------------------------------------------------------------------------
	
	/**
	 * Get instance of this class.
	 * 
	 * @return the instance
	 */
	public static ScheduledMaintenanceMarker getInstance() throws MaintenanceException {
		// Built on the first successful call. If construction throws, instance stays null and the
		// next call retries.
		if (instance == null) {
			instance = new ScheduledMaintenanceMarker();
		}
		return instance;
	}
	
	/**
	 * @return the marker file
	 */
	public final File getFile() {
		// Returns the path only; this does not create the file.
		return file;
	}
	
	/**
	 * Ensures 1 and only 1 file of specified name exists.
	 * 
	 * @throws MaintenanceException
	 */
	public final void ensureExists() throws MaintenanceException {
		// An existing file is left untouched. If the file appears between the check and
		// createNewFile, createNewFile returns false without throwing, and the file still exists.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				throw new MaintenanceException("Problem creating file: " + file.getAbsolutePath(), e);
			}
		}
	}
	
	/**
	 * Ensures no file of specified name remains.
	 * 
	 * @throws MaintenanceException
	 */
	public final void deleteFile() throws MaintenanceException {
		// A missing file counts as success. Only a file that exists and cannot be deleted throws.
		if (file.exists() && !file.delete()) {
			throw new MaintenanceException("Problem deleting file: " + file.getAbsolutePath());
		}
	}
	
}
