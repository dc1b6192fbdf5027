package com.ixredor.common.export;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formats used when exporting values as text.
 */
public enum DateFormats {
	/** year, month, day, hours (24) and minutes, with the time zone */
	YYYYMMDDHHMM_24_Tz("yyyy-MM-dd HH:mm z");

	private final String pattern;

	private DateFormats(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * Formats a date; a null date gives an empty string. A new SimpleDateFormat is made on each call, as
	 * it is not thread-safe.
	 */
	public String format(Date date) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}
}
