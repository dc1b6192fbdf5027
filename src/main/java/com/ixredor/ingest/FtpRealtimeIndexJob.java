/*
 * Connects to the job's FTP host, lists the queue directory and requires exactly one entry that
 * matches the job criteria. A property store keyed on host and file name keeps the line number
 * reached on the previous run. The matched file is streamed through a CsvRecordReader from that
 * line, and the returned line number is saved back, so each run only handles lines added since the
 * last one. Any failure is wrapped in a JobException, and the session is disconnected in finally
 * whenever one was created.
 */
package com.ixredor.ingest;

import com.ixredor.common.ftp.FtpException;
import com.ixredor.common.ftp.FtpSession;
import com.ixredor.export.CsvRecordReader;
import com.ixredor.export.StreamHandler;
import com.ixredor.propertystore.HostFileProperties;
import com.ixredor.jobs.JobException;

import java.io.BufferedInputStream;
import java.io.File;
import java.util.Date;

import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Real-time FTP job of type inbound.
 * 
 * Every time the job is run:
 * <ul>
 * <li>we make a connection to the FTP server.</li>
 * <li>we look for a single file that matches the job criteria.</li>
 * <li>we read the file from the last processed line and save the result.</li>
 * </ul>
 */
public class FtpRealtimeIndexJob extends FtpDirectoryFetcher
{
    private static final Logger logger = LoggerFactory
            .getLogger(FtpRealtimeIndexJob.class);

    public FtpRealtimeIndexJob()
    {
    }

    @Override
    public final boolean processFiles() throws JobException
    {
        FtpSession fs = null;
        try
        {
            // A missing source tag only produces a warning; processing continues.
            if (!job.hasSourceTag())
            {
                logger.warn("Inbound real-time FTP job does not have a data source tag; id = "
                        + job.getId());
            }

            FTPFile lastFile = null;
            fs = new FtpSession(job.getHost(), job.getUsername(),
                    job.getPassword(), job.getOptions());

            fs.connect(job.getRetryPolicy());

            // Without a queue, the listing is taken from whatever directory the session is in
            // after connecting.
            if (job.hasQueue())
            {
                fs.changeDirectory(job.getQueue(), job.getRetryPolicy());
            }

            FTPFile[] files = fs.listFiles(null, job.getRetryPolicy());
            // A second match makes the run return false instead of choosing one file, and no match
            // also returns false; in both cases no stream is opened and no progress is stored.
            for (final FTPFile lookFile : files)
            {
                if (fileMatchesJobCriteria(lookFile.getName()))
                {
                    if (lastFile == null)
                    {
                        lastFile = lookFile;
                    }
                    else
                    {
                        logger.error("Cannot complete real-time FTP request for host ["
                                + job.getHost()
                                + "]; multiple source files match regex file specification: "
                                + job.getContext()
                                + " [including "
                                + lastFile.getName()
                                + " and "
                                + lookFile.getName() + "].");

                        return false;
                    }
                }
            }

            if (lastFile == null)
            {
                logger.warn("No source file is available via FTP: "
                        + "host = "
                        + job.getHost()
                        + "; "
                        + "regex = "
                        + job.getContext().render(job.getParameters()));
                return false;
            }

            // Progress is keyed on the host and on getFileName(lastFile), so a subclass overriding
            // getFileName decides which remote files share a stored line number.
            HostFileProperties hostProperties = new HostFileProperties(
                    job.getHost(), getFileName(lastFile));

            if (hostProperties.fileExists())
            {
                hostProperties.loadFromFile();
            }

            // Start from the first line when no prior line number is stored.

            int lastLineRead = hostProperties.getIntProperty("prior_line_number");
            
            // A stored value of Integer.MAX_VALUE is reset to 0; for example, on a first run with
            // no properties file the log reads "skipping 0 lines" and the whole file is read.
            if (lastLineRead == Integer.MAX_VALUE)
            {
                lastLineRead = 0;
            }
            
            logger.info("" + lastFile.getName() + "; skipping "
                    + lastLineRead + " lines.");
            
            // retrieveFileStream opens the data transfer; the handler receives this stream along
            // with the starting line so it can pass over lines already handled.
            final BufferedInputStream inStream = new BufferedInputStream(
                    fs.getClient().retrieveFileStream(lastFile.getName()));

            // The local output is named after the remote file inside the output directory, then
            // mapped by getXmlOutputFileInSameDir to its final name.
            File outFile = new File(getOutputPath(), lastFile.getName());
            outFile = getXmlOutputFileInSameDir(outFile);

            // The handler returns the latest line number

            lastLineRead = saveProcessedFiles().process(lastFile.getName(),
                    inStream, outFile, this, lastLineRead);
            // Reads the transfer's closing reply, so the session can be ended cleanly.
            fs.getClient().completePendingCommand();

            // Progress is saved before DONE is broadcast, so it is kept even if broadcasting
            // fails; for example, a handler returning 120 stores 120, and the next run skips 120
            // lines.
            hostProperties.put("prior_line_number",
                    Integer.toString(lastLineRead));
            hostProperties.saveToFile();

            logger.info("" + lastFile.getName() + "; processed "
                    + lastLineRead + " lines.");

            broadcast(ExportEvent.DONE, null);

            return true;
        }

        catch (Exception e)
        {
            // Checked and runtime exceptions alike are wrapped; a failure before saveToFile leaves
            // the stored line number unchanged, so the next run starts from the old position.
            throw new JobException("Exception while processing real time FTP request", e);
        }
        finally
        {
            if (fs != null)
            {
                try
                {
                    fs.disconnect();
                }
                catch (FtpException e)
                {
                    logger.warn("Problem disconnecting from ftp host: " + job.getHost(), e);
                }
            }
        }
    }

    @Override
    public final StreamHandler saveProcessedFiles()
    {
        return new CsvRecordReader();
    }

    @Override
    public boolean hasAsOfDate()
    {
        return true;
    }

    /**
     * Each call returns the current time, so every caller sees a fresh as-of date.
     */
    @Override
    public Date getAsOfDate()
    {
        return new Date();
    }

    /**
     * Supplies the file-name part of the progress key; this version uses the remote name
     * unchanged.
     */
    protected String getFileName(FTPFile lastFile)
    {
        return lastFile.getName();
    }
}
