/*
 * Supplies the as-of date for each fetched file by reading it from the current file's name; with
 * no current file the date is null.
 */
package com.ixredor.msrb.online;

import com.ixredor.jobs.JobException;
import com.ixredor.ingest.XmlFtpFetcher;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *
 * Fetch msrb data.  Get the date from the CSV file name.
 * 
 */
public final class MsrbOnlineFileDate extends XmlFtpFetcher {
    @Override
    public final boolean hasAsOfDate() {
        return true;
    }

    @Override
    public final Date getAsOfDate() throws JobException {
        if (currentFile == null) {
            return null;
        } else {
            // Strips the prefix and extension, so msrb_htdonline.20100121.csv yields 20100121;
            // leading text left over makes parsing fail with JobException.
            String dt = currentFile.getName().replace("msrb_htdonline.", "").replace(".csv", "");
            DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            try {
                return df.parse(dt);
            } catch (ParseException ex) {
                throw new JobException("Problem parsing date from file name: " + currentFile.getName(), ex);
            }
        }
    }
}
