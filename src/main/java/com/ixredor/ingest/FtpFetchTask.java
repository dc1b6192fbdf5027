package com.ixredor.ingest;

import com.ixredor.common.index.BuilderException;
import com.ixredor.common.broadcast.Broadcaster.ExportEvent;
import com.ixredor.common.ftp.FtpException;
import com.ixredor.common.ftp.FtpSession;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The abstract template for fetching files from an FTP and parsing. The
 * implementing classes provide the handler that parses files of a certain
 * type, but the main procedure of fetching files and processing the results
 * is done by this class.
 */
public abstract class FtpFetchTask extends FtpDirectoryFetcher {
    /** The log. */
    private static Logger log = LoggerFactory.getLogger(FtpFetchTask.class);
    
    /** The current file. */
    protected File currentFile = null;

    /**
     * The required process method.
     * 
     * @return True if successful.
     */
    @Override
    @SneakyThrows
    public final boolean processFiles() {
        // Fetching happens before the try block, so a connection or listing failure propagates
        // without a DONE broadcast.
        fetchFiles();
        boolean result = false;
        try {
            for (File file : retrievedFiles) {
                currentFile = file;
                // convert returns true or throws, so the first failing file stops the rest. With
                // no files, the result is false.
                result = convert(file);
            }
            return result;
        } finally {
            try {
                // DONE is sent after success or after a conversion failure. A BuilderException
                // here is logged so it does not replace the loop's exception.
                broadcast(ExportEvent.DONE, null);
            } catch (BuilderException e) {
                log.error("Problem notifying listeners of completion.", e);
            }
        }
    }

    private void fetchFiles() throws ProcessingException {
        try {
            ftpClient = new FtpSession(job.getHost(), job.getPort(), job.getUsername(), job.getPassword());
            try {
                ftpClient.connect(job.getRetryPolicy());
            } catch (Exception e) {
                throw new ProcessingException("Problem connecting to ftp server.", e);
            }
            try {
                clearProcessedFiles();
            } catch (IOException e) {
                throw new ProcessingException("Problem retrieving files.", e);
            }
        } finally {
            // The session is closed once listing and downloads end, and errors while disconnecting
            // are ignored.
            if (ftpClient != null) {
                try {
                    ftpClient.disconnect();
                } catch (FtpException e) {
                }
            }
        }
    }
}
