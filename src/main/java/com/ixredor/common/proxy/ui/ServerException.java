package com.ixredor.common.proxy.ui;

/**
 * Used for problems related to servers.
 */
public final class ServerException extends Exception {
    /**
     * Constructor
     */
    public ServerException() { super(); }

    /**
     * Constructor
     * @param message message
     * @param cause stack trace cause
     * @param enableSuppression whether suppression is enabled
     * @param writableStackTrace whether the stack trace is writable
     */
    @SuppressWarnings("unused")
    private ServerException(final String message, final Throwable cause,
                              final boolean enableSuppression,
                              final boolean writableStackTrace) {
        // Passing false for writableStackTrace builds the exception without a stack trace. Passing
        // false for enableSuppression makes addSuppressed do nothing.
        super(message, cause, enableSuppression, writableStackTrace);
    }

    /**
    * Constructor
    * @param message message
    * @param cause stack trace cause    
    */
    public ServerException(final String message, final Throwable cause) { super(message, cause); }

    /**
     * Constructor
     * @param message message
     */
    public ServerException(final String message) { super(message); }

    /**
     * Constructor
     * @param cause stack trace cause    
     */
    @SuppressWarnings("unused")
    private ServerException(final Throwable cause) { super(cause); }
}
