package com.ixredor.common.ftp;

import java.io.File;

import com.ixredor.common.web.domain.retry.RetryException;
import com.ixredor.common.web.domain.retry.RetryPolicy;

/**
 * A task to put the specified local file to the given remote directory.
 * <p>
 * The caller must provide a valid ftp session object for this task to use when executing.
 * 
 */
public final class PutFileTask extends FtpTask {
    
    private String remotePath;
    private File localFile;
    
    /**
     * Construct a new PutFileTask.
     * 
     * @param session The valid ftp session for this task to use
     * @param remotePath The remote directory to put the file to
     * @param localFile The local file to copy to the remote directory
     * @param retryPolicy The retry policy to use for this task during execution
     * @param failOnError If true, the task will fail if unable to execute after all retries
     */
    public PutFileTask(final FtpSession session, final String remotePath, final File localFile, final RetryPolicy retryPolicy, final boolean failOnError) {
        super(session, retryPolicy, failOnError);
        this.remotePath = remotePath;
        this.localFile = localFile;
    }

    /**
     * Perform the actual put file operation on the ftp server.
     */
    @Override
    protected final void perform() throws RetryException {
        
        try {
            FtpSession session = getSession();
            // The session's boolean outcome is recorded before checkSuccess reads it.
            setSuccess(session.putFile(remotePath, localFile, null, false));
        } catch (FtpException fe) {
            // The FtpException stays as the cause, so onRetryFailure can find an IOException root
            // cause and reconnect before the next attempt.
            throw new RetryException(new StringBuilder("Problem putting file: ").append(localFile).toString(), fe);
        }
        
        // A false outcome throws here only when failOnError is set; otherwise the task ends and
        // getResult reports false.
        checkSuccess("Putting file");
    }
}
