package com.ixredor.tranche.factor;

import com.ixredor.export.ParsedRecord;
import com.ixredor.export.TagTypeRegistry;
import com.ixredor.parse.file.FieldSet;
import com.ixredor.parse.file.FileParser;
import com.ixredor.parse.file.ParsedField;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Common parsing logic for fixed-layout files without a header line.
 * Subclasses supply the layout for each of the specific file types.
 * 
 */
public abstract class FactorFileReaderBase extends FileParser	{

	private FieldSet layout;
	private TagTypeRegistry typeMap;

	/**
	 * Every layout field is registered with its declared type. The registry is built once and
	 * returned by getSettings.
	 */
	public FactorFileReaderBase(FieldSet layout) {
		super();
		this.layout = layout;		
		this.typeMap = new TagTypeRegistry();
		for (ParsedField field : layout.getFields()) {
			typeMap.register(field.getName(), true, field.getType());
		}
	}

	/**
	 * Reads one fixed-layout line; returns null at the end of the input.
	 */
	@Override
	protected final ParsedRecord.Fields readRecord(Object reader)
																throws IOException {
		// No header is skipped here. Every line, including the first, is parsed as data, and a
		// short or blank line goes to extractAll as it is.
		String text = ((BufferedReader)reader).readLine();
		ParsedRecord.Fields record = null;
		// A null line marks the end of the input, and the null record returned stops the caller.
		if (text!=null) {
			record = new ParsedRecord.Fields(layout.getNames(), layout.extractAll(text));
		}
		return record;
	}

	@Override
	protected final TagTypeRegistry getSettings() {
		return typeMap;
	}
}
