package com.ixredor.common.web.transfer;

import com.ixredor.common.filtertable.KeyProvider;

public abstract class ConnectionTask {
    private KeyProvider context;

    public ConnectionTask(final KeyProvider context) {
        super();
        this.context=context;
    }

    public final KeyProvider getContext() {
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
