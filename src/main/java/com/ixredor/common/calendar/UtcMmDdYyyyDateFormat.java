/*
 * Formats and parses timestamps as slash-separated month, day and year plus time to milliseconds
 * and a zone name, with the zone fixed to UTC.
 */
package com.ixredor.common.calendar;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class UtcMmDdYyyyDateFormat extends SimpleDateFormat {

    public static final String UTC_MMDDYYYY_DATE_FORMAT = "MM/dd/yyyy HH:mm:ss:SSS z";
    public static final String UTC_TIMEZONE = "Z";   // UTC time zone

    public UtcMmDdYyyyDateFormat() {
        super(UTC_MMDDYYYY_DATE_FORMAT);
        setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE));
    }

}
