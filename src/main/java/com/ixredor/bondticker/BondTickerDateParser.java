/*
 * Turns a fetched file's name into its as-of date. getAsOfDate hands the inherited inputFile to
 * the static gzipFile, which BondTickerFileDate also calls for its currentFile, so both fetchers
 * read dates from names the same way.
 */
package com.ixredor.bondticker;

import com.ixredor.jobs.JobException;
import com.ixredor.ingest.TextFtpFetcher;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class BondTickerDateParser extends TextFtpFetcher {
    private static final String matradePrefix = "matrade-";
    private static final String bondTickerPrefix = "mabondticker-";

    @Override
    public final boolean hasAsOfDate() {
        return true;
    }

    @Override
    public final Date getAsOfDate() throws JobException {
        return BondTickerDateParser.gzipFile(inputFile);
    }

    /**
     * Returns null for a null file; a name with neither prefix fails with JobException, as does a
     * remainder that does not parse as yyyyMMdd.
     */
    public static Date gzipFile(File f) throws JobException {
        if (f == null) {
            return null;
        } else {
            String dt;
            String name = f.getName();
            if (name.startsWith(matradePrefix)) {
                dt = name.replace(matradePrefix, "").replace(".csv", "");
            } else if (name.startsWith(bondTickerPrefix)) {
                dt = name.replace(bondTickerPrefix, "").replace(".csv", "");
                // Drops the four time digits, so mabondticker-201001210712.csv leaves 201001210712
                // and then 20100121.
                dt = dt.substring(0, dt.length() - 4);
            } else {
                throw new JobException("Unable to parse filename for date: " + name);
            }
            DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            try {
                return df.parse(dt);
            } catch (ParseException ex) {
                throw new JobException("Problem parsing date from file name: " + f.getName(), ex);
            }
        }
    }
}
