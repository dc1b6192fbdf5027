package com.ixredor.common.ftp;

import java.io.IOException;

import lombok.SneakyThrows;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renames a file
 *
 */
public class FtpRenameFile extends FtpOperation {
    
    private static final Logger log = LoggerFactory.getLogger(FtpRenameFile.class);
    
    private String path;
    private String newPath;
    
    private Boolean result;
    
    /**
     * Construct an FtpRenameFile operation that will rename the file at the given path to the new path.
     * 
     * @param ftpSession The open ftp session to perform the operation on
     * @param path The current path to the file
     * @param newPath The new path for the file
     */
    public FtpRenameFile(final FtpSession ftpSession, final String path, final String newPath) {
        super(ftpSession);
        this.path = path;
        this.newPath = newPath;
    }

    /**
     * Renames only an existing regular file. A missing path returns false, while a directory or
     * other entity throws.
     */
    @Override
    @SneakyThrows
    protected final boolean perform() {
        
        result = false;
        
        FTPClient client = getSession().getClient();
        
        FTPFile remoteFile;
        
        try {
            // A null reply from mlistFile is treated as the file not existing.
            remoteFile = client.mlistFile(path);
        } catch (IOException e) {
            throw new FtpException(new StringBuilder("Problem while trying to locate file at path: ").append(path).toString(), e);
        }
        
        // Not an error: the method returns false without touching the server again.
        if (remoteFile == null) {
            log.info(new StringBuilder("File ").append(path).append(" doesn't exist. Nothing to rename.").toString());
            return false;
        }
        
        // A directory at this path throws rather than returning false, so it is not mistaken for a
        // missing file.
        if (!remoteFile.isFile()) {
            throw new FtpException(new StringBuilder("Entity at path ").append(path).append(" is not a file and can't be renamed using this method.").toString());
        }
        
        log.info(new StringBuilder("Renaming file: ").append(path).append(" to: ").append(newPath).toString());
        
        try {
            // False here means the server refused the rename, for example because the target is
            // not allowed.
            result = client.rename(path, newPath);
        } catch (IOException ioe) {
            throw new FtpException("Problem renaming file on ftp server.", ioe);
        }
        
        return result;
    }
    
    /**
     * Return the result of the ftp rename file operation.
     * 
     * @return Return true upon a successful rename; false otherwise
     */
    @Override
    public final Object getResult() {
        return result;
    }
}
