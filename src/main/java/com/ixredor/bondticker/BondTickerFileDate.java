package com.ixredor.bondticker;

import com.ixredor.jobs.JobException;
import com.ixredor.ingest.XmlFtpFetcher;

import java.util.Date;

/**
 * Parse the date from the file.
 * See BondTickerFtpFileName for the file name.
 */
public final class BondTickerFileDate extends XmlFtpFetcher {
    @Override
    public final boolean hasAsOfDate() {
        return true;
    }

    @Override
    public final Date getAsOfDate() throws JobException {
        // Uses the shared name parser, so both fetchers accept the same names; a null file gives
        // null.
        return BondTickerDateParser.gzipFile(currentFile);
    }
}
