package com.ixredor.solr.snapshot;

import com.ixredor.ingest.ProcessingException;
import com.ixredor.common.config.ConfigException;
import com.ixredor.propertystore.JobControlState;
import com.ixredor.common.sets.MetricsSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import lombok.SneakyThrows;

/**
 * <p>
 * Used to hold a snapshot of a {@link MetricsSet}, specifically the most recent
 * timestamp and the number of rows contained therein.
 * </p><p>
 * The snapshot can also save it's state.  Using the key provided to the
 * constructor, it can save and load it's state from the job control dir.
 * </p>
 */
public final class MetricsSetSnapshot extends Properties {

	/**
	 * Pattern: MM/dd/yyyy HH:mm:ss.SSS z
	 */
	private static final String TIMESTAMP_FORMAT = "MM/dd/yyyy HH:mm:ss.SSS z";
	
	private static final String KEY_TIMESTAMP = "keyTimestamp";
	private static final String KEY_SIZE = "keySize";
	
	// Used to name the saved state file.
	private String key;
	
	public MetricsSetSnapshot(String key, MetricsSet metricsSet) {
		
		this.key = key;
		
		// A null or empty set stores only size "0" and no timestamp property.
		if (metricsSet == null || metricsSet.size() == 0) {
			
			setProperty(KEY_SIZE, "0");
			
		} else {
			
			Date keyTimestamp = metricsSet.getMostRecentTimestamp();
			// Milliseconds and zone are kept and Locale.ENGLISH fixes the text, so a saved value
			// parses back to the same instant that Date.equals compares.
			SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_FORMAT,
				Locale.ENGLISH);
			setProperty(KEY_TIMESTAMP, sdf.format(keyTimestamp));
			
			setProperty(KEY_SIZE, Integer.toString(metricsSet.size()));
		}
	}
	
	/**
	 * Used to create id only, e.g. for loading from properties.
	 */
	public MetricsSetSnapshot(String key) {
		this(key, null);
	}
	
	public final Date getTimestamp() {
		Date date = null;
		String dateStr = getProperty(KEY_TIMESTAMP);
		if (dateStr != null) {
			date = parseTimestamp(dateStr);
		}
		return date;
	}
	
	/**
	 * A missing or non-numeric size throws ProcessingException, undeclared via SneakyThrows.
	 */
	@SneakyThrows
	public final int getSize() {
		String sizeStr = this.getProperty(KEY_SIZE);
		int size = 0;
		try {
			size = Integer.parseInt(sizeStr);
		} catch (NumberFormatException e) {
			throw new ProcessingException(
				"Problem parsing size from property: " + sizeStr);
		}
		return size;
	}
	
	/**
	 * Determine if these sets are different based on differences in number of
	 * rows, or in their most recent timestamps.
	 */
	public final boolean differsFrom(MetricsSetSnapshot other) {
		
		boolean isDifferent = false;
		
		// Size decides first. Only equal sizes go on to compare timestamps, and two absent
		// timestamps count as equal. For example, 10 rows at 12:00:00.000 and 10 rows at
		// 12:00:00.001 differ.
		if (this.getSize() != other.getSize()) {
			
			isDifferent = true;
			
		} else {
			
			Date date1 = this.getTimestamp();
			Date date2 = other.getTimestamp();
			
			// Make sure that if both dates are not null, they are the same!
			isDifferent = (date1 == null && date2 != null)
				|| (date1 != null && date2 == null)
				|| (date1 != null && date2 != null && !date1.equals(date2));
		}
		
		return isDifferent;
	}
	
	/**
	 * Load the properties for this snapshot based on the key provided to the
	 * constructor.
	 */
	@SneakyThrows
	public final MetricsSetSnapshot loadState() {
		
		File f = getStateFile();
		// A missing file leaves the snapshot at size 0 with no timestamp.
		if (f.exists()) {
			
			InputStream is = null;
			try {
				is = new FileInputStream(f);
				// load merges into the existing entries. keySize stays "0" unless the file has it,
				// and keyTimestamp appears only if the file has it.
				this.load(is);
			} catch (Exception e) {
				throw new ProcessingException(
					"Problem loading properties from file: " + getStateFile(), e);
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					// Ignored, already loaded.
				}
			}
		}
		
		// Always return this object for chaining purposes.
		return this;
	}
	
	/**
	 * Saves the state of this properties object.
	 */
	@SneakyThrows
	public final void saveState() {
		
		FileOutputStream fos = null;
		try {
			// This overwrites any previous state file for this key.
			fos = new FileOutputStream(getStateFile());
			this.store(fos, null);
		} catch (Exception e) {
			throw new ProcessingException(
				"Problem storing properties in file: " + getStateFile(), e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				// Ignored, already saved.
			}
		}
	}
	
	private File getStateFile() throws ProcessingException {
		File propFile = null;
		try {
			File ctrlDir = JobControlState.getInstance().getDir();
			// Key "bonds" gives "bonds.metricsset.properties" in the job control directory.
			propFile = new File(ctrlDir, this.key + ".metricsset.properties");
		} catch (ConfigException e) {
			throw new ProcessingException(
				"Problem getting job control state directory to write to.", e);
		}
		
		return propFile;
	}
	
	@SuppressWarnings("unused")
	private static String formatTimestamp(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_FORMAT,
			Locale.ENGLISH);
		return sdf.format(date);
	}
	
	/**
	 * A stored timestamp that fails to parse throws ProcessingException, undeclared via
	 * SneakyThrows.
	 */
	@SneakyThrows
	private static Date parseTimestamp(String dateStr) {
		DateFormat df = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.ENGLISH);
		Date date = null;
		try {
			date = df.parse(dateStr);
		} catch (ParseException e) {
			throw new ProcessingException("Problem parsing date: " + dateStr, e);
		}
		return date;
	}
	
}
