/*
 * Gives the tranche file's fixed column layout: ten contiguous fields covering positions 1 through
 * 75, with three two-column Filler fields separating the rate and the three date fields. Dates are
 * INT, Reset_Rate is the only DOUBLE and the only field passing 1.0; getFields returns this array
 * itself.
 */
package com.ixredor.tranche.factor;

import com.ixredor.common.filenames.FieldType;
import com.ixredor.parse.file.FieldSet;
import com.ixredor.parse.file.ParsedField;

/**
 *	Fixed-column layout of the tranche file.
 *
 */
public final class TrancheFileLayout extends FieldSet {

	private ParsedField[] fields = {
			new ParsedField("Series",1,14,FieldType.STRING),
	        new ParsedField("Tranche_Name",15,22,FieldType.STRING),
	        new ParsedField("CUSIP",23,31,FieldType.STRING),
	        new ParsedField("Reset_Rate",32,45,FieldType.DOUBLE,1.0),
	        new ParsedField("Filler1",46,47,FieldType.STRING),
	        new ParsedField("Payment_Date",48,55,FieldType.INT),
	        new ParsedField("Filler2",56,57,FieldType.STRING),
	        new ParsedField("Accrual_Period_Begins",58,65,FieldType.INT),
	        new ParsedField("Filler3",66,67,FieldType.STRING),
	        new ParsedField("Accrual_Period_Ends",68,75,FieldType.INT),
	};
	
	@Override
	public final ParsedField[] getFields() {
		return fields;
	}

}
