package com.ixredor.lineparser;

/**
 * The data sets read by the marker-record parsers. The code of each is written into every record
 * as its subtype.
 */
public enum DataSetType {
	SUPPLEMENT("supplement"),
	MBSSTAT("mbsstat"),
	LOANLEVEL("loanlevel");

	public final String code;

	private DataSetType(String code) {
		this.code = code;
	}
}
