/*
 * Parses a yyyyMMdd date plus an optional time into a Date in a given time zone, then formats it
 * back as a date, a time, a full stamp or a converted form. All parsing happens in the
 * constructor; the other methods only read the stored Date.
 */
package com.ixredor.common.report.timestamp;

import com.ixredor.common.r.b.d.b.DateConverter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimestampParser {

    private final static String DATE_PATTERN = "yyyyMMdd";

    /**
     * Order matters because parse ignores trailing text: "10:15:30.250" fails hha and HHmmss at
     * the first ':', then matches the millisecond pattern before HH:mm:ss could drop the .250.
     */
    private final static String[] TIMESTAMP_PATTERNS = new String[] { DATE_PATTERN + " hha", DATE_PATTERN + " HHmmss", DATE_PATTERN + " HH:mm:ss.SSS",
	    DATE_PATTERN + " HH:mm:ss" };

    private final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

    private final SimpleDateFormat fullFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS z", Locale.ENGLISH);

    private Date date;

    private boolean hasTime = false;

    public TimestampParser(final String dateString, final String time, final TimeZone timeZone) throws TimestampException {

	this.dateFormat.setTimeZone(timeZone);
	this.timeFormat.setTimeZone(timeZone);

	String timestamp = dateString;
	// A null time means date-only: only DATE_PATTERN is tried and formatTime returns an empty
	// string.
	if (time != null) {
	    timestamp += " " + time;
	    this.hasTime = true;
	}

	String[] patterns = time == null ? new String[] { DATE_PATTERN } : TIMESTAMP_PATTERNS;
	this.date = parseTimestamp(patterns, timeZone, timestamp);
    }

    public String formatDate() {
	return this.dateFormat.format(this.date);
    }

    public String formatTime() {
	return this.hasTime ? this.timeFormat.format(this.date) : "";
    }

    private static Date parseTimestamp(final String[] patterns, final TimeZone timeZone, final String timestamp) throws TimestampException {

	Date date = null;
	ParseException ex = null;
	// The first pattern that parses wins; if all fail, the last ParseException becomes the cause.
	for (String pattern : patterns) {
	    DateFormat format = new SimpleDateFormat(pattern);
	    format.setTimeZone(timeZone);
	    try {
		date = format.parse(timestamp);
		break; // found
	    } catch (ParseException pe) {
		ex = pe;
	    }
	}

	if (date == null) {
	    throw new TimestampException("Problem parsing timestamp: " + timestamp, ex);
	}

	return date;
    }

    @Override
    public String toString() {
	// fullFormat gets no time zone in the constructor, so this prints in the JVM default zone with
	// that zone's name.
	return this.fullFormat.format(this.date);
    }

    public String toConvertedDate() {
	return new DateConverter(this.date).convert();
    }

}
