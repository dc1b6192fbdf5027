package com.ixredor.gnma.pool;

import com.ixredor.common.filenames.FieldType;
import com.ixredor.parse.file.FieldSet;
import com.ixredor.parse.file.ParsedField;

/**
 *	Fixed-column layouts of the GNMA pool factor files. Type 2 has the columns of type 1 followed
 *	by the weighted-average columns.
 *
 */
public final class GnmaPoolLayout extends FieldSet {

	public enum Type {
		TYPE1, TYPE2
	}

	/**
	 * The column ranges are contiguous, each starting one column after the previous one ends, up
	 * to column 72.
	 */
	private static final ParsedField[] TYPE1_FIELDS = {
			new ParsedField("Pool_Number",1,6,FieldType.STRING),
	        new ParsedField("CUSIP",7,15,FieldType.STRING),
	        new ParsedField("Issue_Type",16,16,FieldType.STRING),
	        new ParsedField("Pool_Type",17,18,FieldType.STRING),
	        new ParsedField("Factor_Date",19,26,FieldType.INT),
	        new ParsedField("Factor",27,36,FieldType.DOUBLE,1.0),
	        new ParsedField("Original_Balance",37,51,FieldType.DOUBLE,1.0),
	        new ParsedField("Current_Balance",52,66,FieldType.DOUBLE,1.0),
	        new ParsedField("Interest_Rate",67,72,FieldType.DOUBLE,1.0)
	};

	/**
	 * Columns 1 to 72 as in type 1, then WAC, WARM and WALA up to column 84.
	 */
	private static final ParsedField[] TYPE2_FIELDS = {
			new ParsedField("Pool_Number",1,6,FieldType.STRING),
	        new ParsedField("CUSIP",7,15,FieldType.STRING),
	        new ParsedField("Issue_Type",16,16,FieldType.STRING),
	        new ParsedField("Pool_Type",17,18,FieldType.STRING),
	        new ParsedField("Factor_Date",19,26,FieldType.INT),
	        new ParsedField("Factor",27,36,FieldType.DOUBLE,1.0),
	        new ParsedField("Original_Balance",37,51,FieldType.DOUBLE,1.0),
	        new ParsedField("Current_Balance",52,66,FieldType.DOUBLE,1.0),
	        new ParsedField("Interest_Rate",67,72,FieldType.DOUBLE,1.0),
	        new ParsedField("WAC",73,78,FieldType.DOUBLE,1.0),
	        new ParsedField("WARM",79,81,FieldType.INT),
	        new ParsedField("WALA",82,84,FieldType.INT)
	};

	private ParsedField[] fields;

	public GnmaPoolLayout(Type type) {
		this.fields = (type == Type.TYPE1) ? TYPE1_FIELDS : TYPE2_FIELDS;
	}

	@Override
	public final ParsedField[] getFields() {
		return fields;
	}
}
