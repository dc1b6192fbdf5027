package com.ixredor.common.ftp;

import java.io.IOException;

import lombok.SneakyThrows;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ixredor.common.web.domain.retry.RetryableAction;
import com.ixredor.common.web.domain.retry.RetryException;
import com.ixredor.common.web.domain.retry.RetryPolicy;

/**
 * A base class for a retryable task that uses an ftp client session.
 *
 */
public abstract class ReconnectingFtpTask extends RetryableAction {
    
    private static final Logger log = LoggerFactory.getLogger(ReconnectingFtpTask.class);
    
    private FtpSession session;

    /**
     * Construct a task using the given session and retry policy.
     * 
     * @param session The ftp session to use
     * @param policy The retry policy to use
     */
    public ReconnectingFtpTask(final FtpSession session, final RetryPolicy policy) {
        super(policy);
        this.session = session;
    }
    
    /**
     * Get the session to be used during task execution.
     * 
     * @return The valid session for use
     */
    public final FtpSession getSession() {
        return session;
    }
    
    /**
     * Runs after a failed attempt. Only failures whose root cause is an IOException reconnect;
     * others leave the session as it is.
     */
    @Override 
    @SneakyThrows
    protected void onRetryFailure(final RetryException e) {
        
        Throwable cause = ExceptionUtils.getRootCause(e);
        
        if (cause instanceof IOException) {
            log.warn(new StringBuilder("IOException occurred (").append(cause.toString()).append("); attempting to re-establish ftp connection").toString());
            // The working directory is captured before reconnecting because a new FTP login starts
            // in the server's default directory. Restoring it keeps relative paths resolving the
            // same.
            String currentDirectory = null;
            try {
                currentDirectory = session.getClient().printWorkingDirectory();
            } catch (IOException ioe) {
                // On a broken connection PWD itself can fail, so the session's last recorded
                // directory is used; that may be null.
                log.warn("Unable to get current directory. Using last known.", ioe);
                currentDirectory = session.getLastDirectory();
            }
            try {
                // A failed reconnect ends this with a RetryException. The reconnect uses the
                // task's own retry policy.
                session.reconnect(getPolicy());
            } catch (FtpException fe) {
                throw new RetryException("Unable to re-establish ftp session.", fe);
            }
            if (currentDirectory != null) {
                log.info(new StringBuilder("Changing to directory: ").append(currentDirectory).toString());
                try {
                    // A failed restore is only logged, and the next attempt runs from whatever
                    // directory the new session starts in.
                    session.changeDirectory(currentDirectory);
                } catch (FtpException fe) {
                    log.warn(new StringBuilder("Problem changing to directory: ").append(currentDirectory).toString(), fe);
                }
            }
        }
    }
}
