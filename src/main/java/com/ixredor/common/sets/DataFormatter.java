/*
 * Turns values into display strings: Doubles go through one shared NumberFormat, NaN becomes
 * "NaN", Dates get a date-only or date-time pattern depending on their time of day, other objects
 * use toString, and null gives an empty string. A single lazily created instance owns the
 * NumberFormat, so setUseGrouping changes the output for every later caller. The three-argument
 * format tries an optional custom formatter first and falls back to the default path.
 */
package com.ixredor.common.sets;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataFormatter {
    // Text for not-a-number values
    public static final String NAN_VAL = "NaN";
    
    // Date formating patterns
    public static final String DATE_FORMAT_PATTERN              = "yyyy-MM-dd";
    public static final String TIME_FORMAT_PATTERN              = "yyyy-MM-dd HH:mm z";
    public static final String TIME_WITH_SECONDS_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS z";
    public static final String DATE_FORMAT_VERBOSE_PATTERN      = "MMM dd, yyyy";
    
    // Singleton
    private static DataFormatter instance = null;
    
    // Data formatters
    private NumberFormat numberFormat;

    
    //----------------------------------------------------------------------------------------------
    private DataFormatter() {
        // Number format
        this.numberFormat = NumberFormat.getInstance();
        // With at least two and no set upper limit on fraction digits, 3.0 prints as "3.00" while
        // 1.2345 keeps all four digits instead of being rounded.
        this.numberFormat.setMinimumFractionDigits(2);
        this.numberFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
    }
    
    //----------------------------------------------------------------------------------------------
    public void setUseGrouping(boolean value) {
        // Changes the shared singleton's NumberFormat, so the setting holds for all callers until
        // set again.
        this.numberFormat.setGroupingUsed(value);
    }

    //----------------------------------------------------------------------------------------------
    public static DataFormatter getInstance() {
        // Created on the first call and the same object returned afterwards.
        if (DataFormatter.instance == null) 
            DataFormatter.instance = new DataFormatter();
        return DataFormatter.instance;
    }

    //----------------------------------------------------------------------------------------------
    public String format(Object value, String format, ICustomFormatter formatter) {
        // Any Throwable from the custom formatter, or a null result, falls through to default
        // formatting without seconds.
        try {
            // custom formatting
            if (formatter != null) {
                String s = formatter.format(value, format);
                if (s != null) return s;
            }
        }
        catch (Throwable t) { /* ignore */ }
        
        // default formatting
        return this.format(value);
    }
    
    //----------------------------------------------------------------------------------------------
    public String format(Object value, boolean seconds) {
        String str = "";
        if (value != null) {
            if (value instanceof Double) {
                // Check for NaN
                if (((Double)value).isNaN())
                    str = NAN_VAL;
                else
                    str = this.numberFormat.format((Double)value);
            }
            else if (value instanceof Date) {
                // check if time is also present
                Date dateValue = (Date)value;
                Calendar c = Calendar.getInstance();
                c.setTime(dateValue);
                String pattern = TIME_FORMAT_PATTERN;
                // Each field is non-negative, so the sum is zero only at exactly midnight;
                // milliseconds are not checked, so 00:00:00.500 still uses the date-only pattern,
                // while 14:05 uses the minute pattern, or the seconds pattern when seconds is
                // true.
                if ((c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) + c.get(Calendar.SECOND)) == 0)
                    pattern = DATE_FORMAT_PATTERN;
                else if (seconds)
                    pattern = TIME_WITH_SECONDS_FORMAT_PATTERN;
                
                // format
                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                // Both the Calendar check above and this formatter use the default time zone, so
                // the midnight test matches what is printed.
                str = sdf.format(dateValue);
            }
            else 
                str = value.toString();
        }
        return str;
    }
    //----------------------------------------------------------------------------------------------
    public String format(Object value) { return this.format(value, false); }
}
