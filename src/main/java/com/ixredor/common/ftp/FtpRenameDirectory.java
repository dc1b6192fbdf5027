package com.ixredor.common.ftp;

import java.io.IOException;

import lombok.SneakyThrows;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renames a directory
 *
 */
public class FtpRenameDirectory extends FtpOperation {
    
    private static final Logger log = LoggerFactory.getLogger(FtpRenameDirectory.class);
    
    private String path;
    private String newPath;
    
    private Boolean result;
    
    /**
     * Construct an FtpRenameDirectory operation that will rename the directory at the given path.
     * 
     * @param ftpSession The open ftp session to perform the operation on
     * @param path The current path of the directory
     * @param newPath The path to rename the directory to
     */
    public FtpRenameDirectory(final FtpSession ftpSession, final String path, final String newPath) {
        super(ftpSession);
        this.path = path;
        this.newPath = newPath;
    }

    /**
     * Renames only an existing directory. A missing path returns false, while a path that exists
     * but is not a directory throws.
     */
    @Override
    @SneakyThrows
    protected final boolean perform() {
        
        result = false;
        
        FTPClient client = getSession().getClient();
        
        FTPFile remoteFile;
        
        try {
            // A null reply from mlistFile is treated as the path not existing.
            remoteFile = client.mlistFile(path);
        } catch (IOException e) {
            throw new FtpException(new StringBuilder("Problem while trying to locate directory at path: ").append(path).toString(), e);
        }
        
        // A missing source is not an error, so callers see an unsuccessful rename rather than an
        // exception.
        if (remoteFile == null) {
            log.info(new StringBuilder("Directory ").append(path).append(" doesn't exist. Nothing to rename.").toString());
            return false;
        }
        
        // A wrong entity type throws instead of returning false, keeping it distinct from a
        // missing path.
        if (!remoteFile.isDirectory()) {
            throw new FtpException(new StringBuilder("Entity at path ").append(path).append(" is not a directory and can't be renamed using this method.").toString());
        }
        
        log.info(new StringBuilder("Renaming directory: ").append(path).append(" to: ").append(newPath).toString());
        
        try {
            // False here means the server refused the rename.
            result = client.rename(path, newPath);
        } catch (IOException ioe) {
            throw new FtpException("Problem renaming directory on ftp server.", ioe);
        }
        
        return result;
    }

    @Override
    public final Object getResult() {
        return result;
    }
}
