/*
 * Gives file index jobs a way to read a date stamp from the input file name as a TimestampParser
 * in US/Eastern time; LoanLevelParserFactory uses it before building its parser.
 */
package com.ixredor.lineparser;

import com.ixredor.jobs.JobException;
import com.ixredor.common.report.timestamp.TimestampException;
import com.ixredor.common.report.timestamp.TimestampParser;
import com.ixredor.ingest.AbstractFileIndexJob;

import java.io.File;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TimestampedFileSource extends AbstractFileIndexJob {
    protected static TimestampParser gzipFile(File f) throws JobException {
        // Needs non-digits, then MMDDYY, then an underscore or dot and any rest, so a name like
        // ab012510_x.csv gives 01, 25 and 10.
        Pattern pattern = Pattern.compile("([^0-9]+)([0-9]{2})([0-9]{2})([0-9]{2})[_\\.](.*)");
        Matcher matcher = pattern.matcher(f.getName());
        if (matcher.matches() && matcher.groupCount() == 5) {
            String mm = matcher.group(2);
            String dd = matcher.group(3);
            // Two-digit years map into 2000 to 2099, so the example becomes 20100125.
            String yyyy = "20" + matcher.group(4);
            String yyyymmdd = yyyy + mm + dd;
            try {
                return new TimestampParser(yyyymmdd, null, TimeZone.getTimeZone("US/Eastern"));
            } catch (TimestampException ex) {
                throw new JobException("Problem getting timestamp from file: " + f.getAbsolutePath(), ex);
            }
        } else {
            throw new JobException("Problem parsing date from file name: " + f.getName());
        }
    }
}
