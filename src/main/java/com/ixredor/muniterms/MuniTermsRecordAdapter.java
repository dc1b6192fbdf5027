package com.ixredor.muniterms;

import com.ixredor.export.ConverterException;
import com.ixredor.export.ParsedRecord;
import com.ixredor.export.PipeDelimitedReader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads records and skims off the subtype identifier from the file name, inserting it as the first field name and first field value
 */
public final class MuniTermsRecordAdapter extends PipeDelimitedReader {
	
	private static final String TYPE_KEY = "type";
	private static final String SUBTYPE_KEY = "subtype";
	
	@Override
	protected final ParsedRecord.Fields readRecord (Object data) throws ConverterException, IOException {
		// A null record is returned unchanged.
		ParsedRecord.Fields fields = super.readRecord(data);
		if (fields != null) {
			// See if it's already there ...
			ArrayList<String> fnames = fields.getNames();
			ArrayList<String>  fvalues = fields.getValues();
			if (!fnames.contains(SUBTYPE_KEY)) {
				// ... and if not, add it first
				String subtype = deriveSubtypeFromName(getFileName());
				if (subtype != null) {
					fnames.add(0, SUBTYPE_KEY);
					fvalues.add(0, subtype);
				}
			}
			// See if it's already there ...
			if (!fnames.contains(TYPE_KEY)) {
				// ... and if not, add it first
				fnames.add(0, TYPE_KEY);
				fvalues.add(0, "muniterms");
			}
		}
		return fields;
	}
	
	private static String deriveSubtypeFromName (String fileName) {
		// Example: "rates_RA.txt" gives the prefix "rates_RA" and the subtype "RA". A name without
		// a dot makes lastIndexOf return -1, and substring throws.
		String prefix = fileName.substring(0, fileName.lastIndexOf('.'));
		String subtype = null;
		// A prefix shorter than two characters gives no subtype, and the field is then not added.
		if (prefix.length() >= 2) {
			subtype = prefix.substring(prefix.length() - 2);
		}
		return subtype;
	}
}
