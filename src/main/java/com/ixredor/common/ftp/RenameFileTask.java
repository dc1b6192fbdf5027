package com.ixredor.common.ftp;

import com.ixredor.common.web.domain.retry.RetryException;
import com.ixredor.common.web.domain.retry.RetryPolicy;

/**
 * A task to rename a file on an FTP server.
 * <p>
 * The caller must provide a valid ftp session object for this task to use when executing.  
 * 
 *
 */
public final class RenameFileTask extends FtpTask {

    private String sourcePath;
    private String targetPath;
    
    public RenameFileTask(final FtpSession session, final String sourcePath, final String targetPath, final RetryPolicy retryPolicy, final boolean failOnError) {
        super(session, retryPolicy, failOnError);
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }
    
    @Override
    protected final void perform() throws RetryException {
        try {
            FtpSession session = getSession();
            // A missing source file comes back as false and fails the task only when failOnError
            // is set.
            setSuccess(session.renameFile(sourcePath, targetPath, null, false));
        } catch (FtpException fe) {
            // The FtpException stays as the cause, so an IOException root cause can trigger a
            // reconnect.
            throw new RetryException(new StringBuilder("Problem renaming file: ").append(sourcePath).toString(), fe);
        }
        
        checkSuccess("Renaming file");
    }
}
