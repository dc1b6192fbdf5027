package com.ixredor.common.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import lombok.SneakyThrows;

import org.apache.commons.net.ftp.FTPClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Put a file to a given ftp directory.
 * 
 */
public class FtpPutFile extends FtpOperation {
    
    private static final Logger log = LoggerFactory.getLogger(FtpPutFile.class);
    
    private String directory;
    private File file;
    private Boolean result;
    
    /**
     * Construct an FtpPutFile operation that will put the given file to the specified directory
     * of the given session.
     * 
     * @param ftpSession The open ftp session to perform the operation on
     * @param directory The directory of the ftp server to put the file to
     * @param file The file whose data will be put on the ftp server
     */
    public FtpPutFile(final FtpSession ftpSession, final String directory, final File file) {
        super(ftpSession);
        this.directory = directory;
        this.file = file;
    }

    /**
     * Uploads the file under its own name into the given directory, creating that directory first
     * if it cannot be entered. Returns the result of storeFile.
     */
    @Override
    @SneakyThrows
    protected final boolean perform() {

        log.info(new StringBuilder("Putting file, ").append(this.file.getName()).append(", via ftp.").toString());
        
        // Reset first, so a run that throws leaves getResult reporting false rather than a value
        // from an earlier run.
        result = false;
        
        FTPClient client = getSession().getClient();
        
        FileInputStream input = null;
        
        try {

            // A null or empty directory skips the change, and the upload goes to the session's
            // current working directory.
            if (directory != null && directory.length() > 0) {
                log.info(new StringBuilder("Changing working directory to ").append(directory).toString());
                try {
                    getSession().changeDirectory(directory);
                } catch (FtpException fe) {
                    // Any failure to change is taken to mean the directory is missing. It is
                    // created once and entered again, and a failure of that second change
                    // propagates.
                    log.info(new StringBuilder("Making working directory ").append(directory).toString());
                    // change to directory failed--go ahead and try creating it
                    if (client.makeDirectory(directory)) {
                        getSession().changeDirectory(directory);
                    } else {
                        throw new FtpException(new StringBuilder("Could not create remote directory \"")
                                                              .append(directory)
                                                              .append("\".").toString());
                    }
                }
            }
            
            log.info("Putting file.");
            input = new FileInputStream(file);
            
            // Binary type must be set before storing so the bytes go up unchanged; ASCII mode
            // would translate line endings.
            if (client.setFileType(FTPClient.BINARY_FILE_TYPE)) {
                result = client.storeFile(file.getName(), input);
            } else {
                throw new FtpException("Problem setting file type.");
            }
            
        } catch (IOException ioe) {
            throw new FtpException("Problem putting file to ftp server.", ioe);
        } finally {
            // A failed close is ignored so it cannot replace the upload result or an exception
            // already in flight.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                // just swallow this exception
            }
        } 
        
        return result;
    }

    /**
     * Return the result of the ftp put file operation.
     * 
     * @return Return true upon a successful put; false otherwise
     */
    @Override
    public final Object getResult() {
        return result;
    }
}
