package com.ixredor.parse.file.hllmon;

import com.ixredor.common.filenames.FieldType;
import com.ixredor.parse.file.FieldSet;
import com.ixredor.parse.file.ParsedField;
import com.ixredor.tranche.factor.FactorFileReaderBase;

/**
 * Reader for HLLMON2 monthly pool factor files: fixed-layout lines without a header.
 * 
 */
public final class Hllmon2Parser extends FactorFileReaderBase {

	public Hllmon2Parser() {
		super(new Hllmon2Layout());
	}

	/**
	 *	Fixed-column layout of the HLLMON2 file. The column ranges are contiguous up to column 60.
	 *
	 */
	private static final class Hllmon2Layout extends FieldSet {

		private ParsedField[] fields = {
				new ParsedField("Pool_Number",1,6,FieldType.STRING),
		        new ParsedField("CUSIP",7,15,FieldType.STRING),
		        new ParsedField("Factor_Date",16,23,FieldType.INT),
		        new ParsedField("Factor",24,33,FieldType.DOUBLE,1.0),
		        new ParsedField("Current_Balance",34,48,FieldType.DOUBLE,1.0),
		        new ParsedField("Loan_Count",49,54,FieldType.INT),
		        new ParsedField("WAC",55,60,FieldType.DOUBLE,1.0)
		};

		@Override
		public final ParsedField[] getFields() {
			return fields;
		}
	}
}
