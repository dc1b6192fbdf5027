/*
 * Checked exception for server errors. Only the no-argument and message-plus-cause constructors
 * are public; the message-only and cause-only ones are private.
 */
package com.ixredor.common.solr;

public final class ServerException extends Exception {
    
    public ServerException() {
        
    }
    
    private ServerException(String message) {
        super(message);
    }
    private ServerException(Throwable cause) {
        super(cause);
    }

    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
