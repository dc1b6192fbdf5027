/*
 * Formats and parses timestamps as compact year-month-day plus time to milliseconds and a zone
 * name, with the zone fixed to UTC.
 */
package com.ixredor.common.calendar;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class UtcIsoDateFormat extends SimpleDateFormat {

    public static final String UTC_DATE_FORMAT = "yyyyMMdd HH:mm:ss:SSS z";
    public static final String UTC_TIMEZONE = "Z";   // UTC time zone

    public UtcIsoDateFormat() {
        super(UTC_DATE_FORMAT);
        setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE));
    }

}
