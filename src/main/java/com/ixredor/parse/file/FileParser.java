package com.ixredor.parse.file;

import com.ixredor.export.ConverterException;
import com.ixredor.export.ParsedRecord;
import com.ixredor.export.TagTypeRegistry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Base for file parsers that read through a {@link BufferedReader}
 *  and can force the type of selected tags through a
 *  {@link TagTypeRegistry}.
 */
public abstract class FileParser extends ParsedRecord {
	
	private static final Logger LOG = LoggerFactory.getLogger(FileParser.class);

	/** Reads the next record from the reader returned by
	 *  {@link #openReader(InputStream)}.
	 */
	@Override
	protected abstract Fields readRecord(Object reader) throws IOException;
	
	@Override
	protected final Object openReader(InputStream source) {
		// InputStreamReader without a charset decodes with the platform default charset.
		return new BufferedReader(new InputStreamReader(source));
	}
	
	@Override
	protected final void closeReader(Object stream) throws IOException {
		((BufferedReader) stream).close();
	}
	
	/**
	 * Forced tags are formatted by the settings. If forcing fails, the error is logged and null is
	 * returned for that tag.
	 */
	@Override
	protected final String getTagType(String tag) {
		
		String result = null;

		// grab the settings object
		TagTypeRegistry settings = getSettings();

		// handle any forced tag case
		if (settings != null && settings.isForced(tag)) {
			try {
				result = settings.formatForced(tag);
				LOG.debug("Forced " + tag + " -> " + result);
			} catch (ConverterException e) {
				LOG.error("Problem while forcing tag type.", e);
			}

			// handle any non-forced tag case, or a case when
			// there are no settings specified
		} else {
			result = super.getTagType(tag);
		}

		return result;
	}
	
	/**
	 * This may return null, and then every tag gets the default formatting.
	 */
	protected abstract TagTypeRegistry getSettings();
	
	private static void addPair(int i, ArrayList<String> names, ArrayList<String> values, String name, String value){
		names.add(i, name);
		values.add(i, value);
	}

}
