/*
 * Adapts a single TransferContext upload to RetryableAction, so execute() repeats perform() under
 * the given policy, and getResult() returns the flag from the last upload call that returned.
 */
package com.ixredor.common.web.transfer;

import com.ixredor.common.web.domain.retry.RetryableAction;
import com.ixredor.common.web.domain.retry.RetryException;
import com.ixredor.common.web.domain.retry.RetryPolicy;

import java.io.File;

public final class UploadAction extends RetryableAction {
    private TransferContext context;

    private String remotePath;

    private File localFile;

    private boolean uploaded=false;

    public UploadAction(final TransferContext context,
        final String remoteFilePath, final File localFile,
        final RetryPolicy policy) {
        super(policy);
        this.context=context;
        this.remotePath=remoteFilePath;
        this.localFile=localFile;
    }

    @Override
    protected void perform() throws RetryException {
        try {
            // A TransferException becomes a RetryException, which makes execute() retry; a
            // throwing call leaves the earlier flag unchanged.
            uploaded=context.upload(remotePath,localFile);
        } catch (TransferException exception) {
            throw new RetryException(
                "Problem putting file: " + localFile,exception);
        }
    }

    @Override
    public Object getResult() {
        return uploaded;
    }
}
