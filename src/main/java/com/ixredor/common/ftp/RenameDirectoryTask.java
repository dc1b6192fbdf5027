/*
 * Renames a remote directory through the shared session and records the returned boolean as the
 * task's success. An FtpException is rewrapped as a RetryException so the retry policy sees it; if
 * its root cause is an IOException, the inherited onRetryFailure reconnects before the next
 * attempt.
 */
package com.ixredor.common.ftp;

import com.ixredor.common.web.domain.retry.RetryException;
import com.ixredor.common.web.domain.retry.RetryPolicy;

/**
 * A task to rename a directory on an FTP server.
 * 
 *
 */
public final class RenameDirectoryTask extends FtpTask {

    private String sourcePath;
    private String targetPath;
    
    public RenameDirectoryTask(final FtpSession session, final String sourcePath, final String targetPath, final RetryPolicy retryPolicy, final boolean failOnError) {
        super(session, retryPolicy, failOnError);
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }
    
    @Override
    protected final void perform() throws RetryException {
        try {
            FtpSession session = getSession();
            setSuccess(session.renameDirectory(sourcePath, targetPath, null, false));
        } catch (FtpException fe) {
            throw new RetryException(new StringBuilder("Problem renaming directory: ").append(sourcePath).toString(), fe);
        }
        
        // Runs after setSuccess, so a false rename throws only when failOnError is true.
        checkSuccess("Renaming directory");
    }
}
