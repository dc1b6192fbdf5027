/*
 * Tracks the outcome of one ftp operation in a retryable task: a subclass's perform records it
 * with setSuccess, then calls checkSuccess, which turns a false outcome into a RetryException only
 * when failOnError is set. getResult reports the recorded flag.
 */
package com.ixredor.common.ftp;

import com.ixredor.common.web.domain.retry.RetryException;
import com.ixredor.common.web.domain.retry.RetryPolicy;

/**
 * 
 * A base class for a retryable task that uses an ftp client session.
 *
 */
public abstract class FtpTask extends ReconnectingFtpTask {
    
    private boolean failOnError = true;
    private boolean success = false;

    public FtpTask(final FtpSession session, final RetryPolicy policy, final boolean failOnError) {
        super(session, policy);
        this.failOnError = failOnError;
    }
    
    protected final void checkSuccess(final String operation) throws RetryException {
        // With failOnError false, a failed operation returns normally and getResult stays false;
        // String.valueOf prints a null operation name as "null".
        if (!success && failOnError) {
            throw new RetryException(new StringBuilder(String.valueOf(operation)).append(" was unsuccessful.").toString());
        }
    }
    
    private boolean getSuccess() {
        return success;
    }

    public final void setSuccess(final boolean success) {
        this.success = success;
    }
    
    private boolean getFailOnError() {
        return failOnError;
    }

    @Override
    public final Object getResult() {
        return success;
    }
}
