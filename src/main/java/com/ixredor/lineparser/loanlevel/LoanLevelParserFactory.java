/*
 * Builds the loan-level line parser for the current input file, stamped with the date read from
 * the file's name and tagged with the LOANLEVEL data set type.
 */
package com.ixredor.lineparser.loanlevel;

import com.ixredor.jobs.JobException;
import com.ixredor.common.report.timestamp.TimestampParser;
import com.ixredor.export.StreamHandler;
import com.ixredor.ingest.ProcessingException;
import com.ixredor.lineparser.DataSetType;
import com.ixredor.lineparser.TimestampedFileSource;

/**
 * This class is used as the interface to launch the parser for the Loan Level
 * files.
 * 
 */
public final class LoanLevelParserFactory extends TimestampedFileSource {

    @Override
    public final StreamHandler saveProcessedFiles() throws ProcessingException
    {
        TimestampParser fts = null;

        try {
            fts = gzipFile(inputFile);
        } catch (JobException ex) {
            // A name without the expected date stamp surfaces as ProcessingException, the only
            // checked exception this method declares.
            throw new ProcessingException("Problem parsing timestamp from file: " + inputFile.getName(), ex);
        }
        return new DispatchingLineParser(DataSetType.LOANLEVEL, fts);
    }
}
