/*
 * Keeps the newest reported down-event timestamp and the Solr ids seen at that timestamp in a
 * properties file, so the next monitor scan can skip events already logged. loadFromFile reads the
 * file into this object, save rewrites it from a fresh result set, and getTimestamp and getSolrIds
 * read the stored values back. Dates are written and parsed with one pattern that keeps
 * milliseconds and the time zone, so a stored timestamp parses back to the same instant.
 */
package com.ixredor.monitor;

import com.ixredor.common.config.ConfigException;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.ingest.ProcessingException;
import com.ixredor.propertystore.JobControlState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import lombok.SneakyThrows;

/**
 * Tracks the last reported server-down events in a properties file.
 */
public final class DownStateTracker extends Properties {

	private static final String DATE_PATTERN = "MM/dd/yyyy HH:mm:ss.SSS z";
	private static final String TIMESTAMP_KEY = "keyTimestamp";
	private static final String SOLR_IDS_KEY = "keySolrIds";

	private File file;

	/**
	 * The file sits in the job control directory; a ConfigException while resolving that directory
	 * surfaces as a ProcessingException.
	 */
	public DownStateTracker() throws ProcessingException {
		super();
		try {
			this.file = new File(
					JobControlState.getInstance().getDir(), "trovomon-state-down");
		} catch (ConfigException ex) {
			throw new ProcessingException("Problem instantiating tracking file.");
		}
	}

	@SneakyThrows
	public final DownStateTracker loadFromFile() {
		// With no file yet, nothing is loaded and getTimestamp returns null; keys read from the
		// file overwrite same-named keys already held, and other keys stay.
		if (file.exists()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				load(in);
			} catch (Exception ex) {
				throw new ProcessingException(
						"Problem loading properties from file: "+file, ex);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ex) {
						// Ignore.
					}
				}
			}
		}
		return this;
	}

	@SneakyThrows
	public final void save(MetricsSet lastRecords) {

		// A null or empty result leaves both the properties and the file unchanged, so the
		// previous timestamp and ids remain in force.
		if (lastRecords==null || lastRecords.size()==0) {
			return;
		}
		
		// Sort the set by timestamp. Get the max timestamp, and update the
		// properties file. Also grab all of the solrIds with that timestamp,
		// and record those too, so they can be weeded out on the next scan.
		lastRecords.sortByTimestamp();
		// The last item after sortByTimestamp is taken as the newest; the loop then joins every id
		// with that exact timestamp, so items a at t1, b at t2 and c at t2 store t2 and "b,c".
		Date maxTimestamp = 
				lastRecords.get(lastRecords.size()-1).getMetaDataTimestamp();
		
		StringBuilder solrId = new StringBuilder();
		boolean first = true;
		for (Item item : lastRecords) {
			if (item.getMetaDataTimestamp().equals(maxTimestamp)) {
				if (first) {
					first = false;
				} else {
					solrId.append(",");
				}
				solrId.append(item.getSolrId());
			}
		}
		
		setProperty(TIMESTAMP_KEY, formatDate(maxTimestamp));
		setProperty(SOLR_IDS_KEY, solrId.toString());
		
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The whole file is rewritten with just the properties held, with no comment line.
			store(out,null);
		} catch (Exception ex) {
			throw new ProcessingException(
					"Problem storing properties in file: "+file, ex);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
					// Ignore.
				}
			}
		}
	}
	
	public final Date getTimestamp() {
		Date timestamp = null;
		String strTimestamp = getProperty(TIMESTAMP_KEY);
		if (strTimestamp != null) {
			timestamp = parseDate(strTimestamp);
		}
		return timestamp;
	}
	
	public final ArrayList<String> getSolrIds() {
		ArrayList<String> ids = new ArrayList<String>();
		String strIds = getProperty(SOLR_IDS_KEY);
		if (strIds!=null) {
			for (String id : strIds.split(",")) {
				ids.add(id);
			}
		}
		return ids;
	}
	
	private static String formatDate(Date date) {
		SimpleDateFormat df = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);
		return df.format(date);
	}
	
	@SneakyThrows
	private static Date parseDate(String str) {
		SimpleDateFormat df = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);
		try {
			return df.parse(str);
		} catch (ParseException ex) {
			throw new ProcessingException(
					"Problem parsing date: "+str, ex);
		}
	}
}
