package com.ixredor.bondticker;

import com.ixredor.ingest.FtpRealtimeIndexJob;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Bond Ticker file names carry a date followed by four time digits,
 * for example:
 *
 * mabondticker-201001210712.csv
 *
 */
public final class BondTickerFtpFileName extends FtpRealtimeIndexJob {
    /**
     * Strip the four time digits from the file name so that every file
     * of the same day gets the same local name.
     */
    @Override
    protected final String getFileName(final FTPFile ftpfile) {
        String fname = null;
        /* Strip off the time digits */
        Pattern pattern = Pattern.compile("(mabondticker-[0-9]{8})([0-9]{4})(\\.csv)");
        Matcher matcher = pattern.matcher(ftpfile.getName());
        // matches() requires the whole name to fit, and this pattern always has three groups.
        if (matcher.matches() && matcher.groupCount() == 3) {
            fname = matcher.group(1) + matcher.group(3);
        } else {
            // Names that do not fit the pattern keep the default local name.
            fname = super.getFileName(ftpfile);
        }
        return fname;
    }

}
