package com.ixredor.common.web.transfer;


public abstract class ConnectionTask {
    private TransferContext context;

    public ConnectionTask(final TransferContext context) {
        super();
        this.context=context;
    }

    public final TransferContext getContext() {
        return context;
    }

    public final Object run() {
        // The outcome of validate() is not checked; the result is read
        // afterwards.
        validate();
        return produceResult();
    }

    protected abstract boolean validate();

    public abstract Object produceResult();
}
