package com.ixredor.lineparser;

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

/**
 * Base for parsers that read their input line by line through a
 * BufferedReader.
 */
public abstract class BufferedLineParser extends ParsedRecord {
	private static final Logger log = LoggerFactory.getLogger(BufferedLineParser.class);

	@Override
	protected abstract ParsedRecord.Fields readRecord(Object rdr) throws ParsingException, IOException;

    /**
     * Create a BufferedReader from the Java stream.
     * @param istream input stream for parser input
     * @return a BufferedReader object based on the Java InputStream
     */
    @Override
    protected final Object openReader(InputStream istream) {
    	// No charset is given, so the platform default is used.
    	return new BufferedReader(new InputStreamReader(istream));
    }
    @Override
    protected final void closeReader(Object rdr) throws IOException {
    	((BufferedReader)rdr).close();
    }
    /**
     * Use the forced tag type when the registry has one for the line,
     * otherwise the default parsing.
     */
    @Override
    protected final String getTagType(String line) {
    	String tag = null;
		// Rules are fetched for each line, because subclasses may change them from line to line.
		TagTypeRegistry registry = getTagRules();
		if (registry.isForced(line)) {
			try {
				tag = registry.formatForced(line);
				log.debug("Forced " + line + " -> " + tag);
			} catch (ConverterException ex) {
				// A failed conversion is only logged, and null is returned for the line.
				log.error("Problem while forcing tag type.", ex);
			}
		} else {
			// Lines the registry does not force get the default parsing.
			tag = super.getTagType(line);
		}
		return tag;
    }
    /** 
     * @return the tag rules used for the current line
     */
	protected abstract TagTypeRegistry getTagRules();

	/**
	 * Insert a name/value pair at a position.
	 * 
	 * @param fieldIndex int value
	 * @param nams ArrayList<String> containing all the names
	 * @param vals ArrayList<String> containing values matching names
	 * @param name String name to be inserted
	 * @param value String value associated with name
	 */
	protected static void insertPair(final int fieldIndex, final ArrayList<String> nams, final ArrayList<String> vals, final String name, final String value)
	{
		// Both lists take the insert at the same index so names and values stay aligned. The index
		// must be between 0 and the list size.
		nams.add(fieldIndex, name);
		vals.add(fieldIndex, value);
	}

}
