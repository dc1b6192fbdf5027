package com.ixredor.common.solr;

/**
 * Checked exception for server configuration errors. Only the no-argument and message constructors
 * are public, so callers outside this class can pass a message but never a cause.
 */
public final class ServerConfigException extends Exception {

    /**
     * Creates a new instance of <code>ServerConfigException</code> without
     * detail message.
     */
    public ServerConfigException() {
    }

    /**
     * Constructs an instance of <code>ServerConfigException</code> with the
     * specified detail message.
     *
     * @param msg the detail message.
     */
    public ServerConfigException(final String msg) {
        super(msg);
    }
    
    /**
     * Constructs an instance of <code>ServerConfigException</code> with the
     * nested cause.
     *
     * @param ex the nested cause.
     */
    private ServerConfigException(final Throwable ex) {
        super(ex);
    }
    
    /**
     * Constructs an instance of <code>ServerConfigException</code> with the
     * detail message and nested cause.
     *
     * @param msg the detail message.
     * @param ex the nested cause.
     */
    private ServerConfigException(final String msg, final Throwable ex) {
        super(msg, ex);
    }
    
}
