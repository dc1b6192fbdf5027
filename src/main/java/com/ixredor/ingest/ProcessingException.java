package com.ixredor.ingest;

/**
 * This exception is thrown by the file processor to indicate that the inbound
 * file(s) could not be processed.
 */
public final class ProcessingException extends Exception {

    /**
     * Instantiates a new processing exception.
     * 
     * @param message
     *            Message.
     */
    public ProcessingException(String message) {
        super(message);
    }

    /**
     * Constructor.
     * 
     * @param e
     *            Exception raised.
     */
    public ProcessingException(Exception e) {
        super(e);
    }

    /**
     * Constructor.
     * 
     * @param message
     *            Message.
     * @param e
     *            Exception raised.
     */
    public ProcessingException(String message, Throwable e) {
        super(message, e);
    }

    /**
     * Private, so outside callers can only wrap an Exception. For an Exception argument, overload
     * resolution picks the public constructor.
     */
    private ProcessingException(Throwable e) {
        super(e);
    }
}
