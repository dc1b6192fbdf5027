/*
 * Parses GNMA pool factor text files into records, one fixed-column line per readRecord call,
 * using the layout a subclass supplies. The constructor registers every layout field's name and
 * type in the registry that getSettings returns. Each call reads from the same BufferedReader,
 * drops the header once and tags each record with a type field.
 */
package com.ixredor.gnma.pool;

import com.ixredor.export.ParsedRecord;
import com.ixredor.export.TagTypeRegistry;
import com.ixredor.parse.file.FileParser;
import com.ixredor.parse.file.ParsedField;
import com.ixredor.jobs.JobRunner;

import java.io.BufferedReader;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base reader for GNMA pool factor files (type 1 and type 2).
 * 
 */
public abstract class GnmaPoolFactorReader extends FileParser {

	private static final Logger logger = LoggerFactory
			.getLogger(GnmaPoolFactorReader.class);

	private static final String TYPE_KEY = "type";
	private static final String FACTOR_TYPE_NAME = "GnmaPoolFactor";
	
	private JobRunner context;
	private GnmaPoolLayout layout;
	/**
	 * Set on the first readRecord call, so the four header lines are dropped once per reader
	 * instance, not once per line.
	 */
	private boolean headerSkipped = false;
	private TagTypeRegistry typeMap;

	public GnmaPoolFactorReader(JobRunner context, GnmaPoolLayout layout) {
		super();
		this.context = context;
		this.layout = layout;
		this.typeMap = new TagTypeRegistry();
		for (ParsedField field : layout.getFields()) {
			logger.debug("Type-forcing: "+field.getName());
			typeMap.register(field.getName(), true, field.getType());
		}
	}

	@Override
	@SneakyThrows
	protected final ParsedRecord.Fields readRecord(Object reader) {
		// Skip the four header lines once.
		if (!headerSkipped) {
			// Header lines are only logged; if the input is shorter than four lines, readLine
			// returns null and the read below returns null too, ending the input.
			for (int i=0; i<4; i++) {
				String line = ((BufferedReader)reader).readLine();
				logger.debug("Skipping header line: "+line);
			}
			headerSkipped = true;
		}
		String text = ((BufferedReader)reader).readLine();
		if (text==null) return null;
		
		// Check for EOF line.
		if (text.matches("^END\\..*")) return null;
				
		ParsedRecord.Fields record = new ParsedRecord.Fields(layout.getNames(), layout.extractAll(text));
		
		// The type field name takes the job's source tag prefix when one exists: prefix "gnma"
		// gives "gnma_type", and no prefix gives plain "type".
		String prefix = null;
		if (context.getJob().hasSourceTag() && context.getJob().getSourceTag().hasPrefix()) {
			prefix = context.getJob().getSourceTag().getPrefix();
		}
		
		// Add the type field.
		record.addField(
				(prefix==null)?TYPE_KEY : prefix+"_"+TYPE_KEY,
				FACTOR_TYPE_NAME, 
				0);
		return record;
	}

	@Override
	protected final TagTypeRegistry getSettings() {
		return typeMap;
	}
	
}
