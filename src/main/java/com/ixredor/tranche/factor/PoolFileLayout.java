/*
 * Gives the pool factor file's fixed column layout: eleven fields, each starting one column after
 * the previous ends, so they tile positions 1 through 110 without gaps. Dates are read as INT
 * fields, amounts and rates as DOUBLE, and only the DOUBLE fields pass the extra 1.0 argument;
 * getFields returns this array itself.
 */
package com.ixredor.tranche.factor;

import com.ixredor.common.filenames.FieldType;
import com.ixredor.parse.file.FieldSet;
import com.ixredor.parse.file.ParsedField;

/**
 *	Fixed-column layout of the pool factors file.
 *
 */
public final class PoolFileLayout extends FieldSet {

	private ParsedField[] fields = {
			new ParsedField("Series",1,15,FieldType.STRING),
	        new ParsedField("Payment_Date",16,23,FieldType.INT),
	        new ParsedField("Factor",24,34,FieldType.DOUBLE,1.0),
	        new ParsedField("Settlement_Date",35,43,FieldType.INT),
	        new ParsedField("First_Accrual_Date",44,52,FieldType.INT),
	        new ParsedField("Original_Balance",53,69,FieldType.DOUBLE,1.0),
	        new ParsedField("Current_WAC",70,76,FieldType.DOUBLE,1.0),
	        new ParsedField("Current_WARM",77,80,FieldType.INT),
	        new ParsedField("Current_WALA",81,84,FieldType.INT),
	        new ParsedField("Current_Balance",85,101,FieldType.DOUBLE,1.0),
	        new ParsedField("Filler",102,110,FieldType.STRING)
	};
	
	@Override
	public final ParsedField[] getFields() {
		return fields;
	}
}
