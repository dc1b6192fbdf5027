package com.ixredor.common.groups;

/**
 * The purpose of this class is to represent an exception to use
 * for the handling of group problems. 
 *
 */
public final class GroupException extends Exception {
    /**
     * Checked failure for group handling, such as an id with no registered server. Only the
     * no-argument and message constructors are public.
     */
    public GroupException() {
    }

    /**
     * @param message
     */
    public GroupException(String message) {
        super(message);
    }

    /**
     * @param cause
     */
    private GroupException(Throwable cause) {
        super(cause);
    }

    /**
     * @param message
     * @param cause
     */
    private GroupException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @param message
     * @param cause
     * @param enableSuppression
     * @param writableStackTrace
     */
    private GroupException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
