package com.ixredor.common.web;

/**
 * Exception for problems while accessing web resources.
 * 
 */
@SuppressWarnings("serial")
public final class WebException extends Exception {
    
    public WebException() {
        super();
    }

    /**
     * @param msg
     */
    private WebException(final String msg) {
        super(msg);
    }

    /**
     * @param throwable
     */
    private WebException(final Throwable throwable) {
        super(throwable);
    }
    
    public WebException(final String msg, final Throwable throwable) {
        super(msg, throwable);
    }
}
