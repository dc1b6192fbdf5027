package com.ixredor.lineparser;

/**
 * This exception is thrown when something is un-parsable.
 */
public final class ParsingException extends Exception {
    /**
     * Default constructor.
     */
    public ParsingException() {
    }

    /**
     * @param message the message for this exception
     * @param throwable the Throwable reference which caused this exception
     */
    public ParsingException(final String message, final Throwable throwable) {
        // Keeps the cause so the original failure stays in the stack trace.
        super(message, throwable);
    }

    /**
     * @param message the message for this exception
     */
    public ParsingException(final String message) {
        super(message);
    }

    /**
     * @param throwable the original Throwable reference which caused this exception
     */
    private ParsingException(final Throwable throwable) {
        // Private, so callers outside this class must give a message along with a cause.
        super(throwable);
    }
}
