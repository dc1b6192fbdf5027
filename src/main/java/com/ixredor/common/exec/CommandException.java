package com.ixredor.common.exec;

/**
 * Used for problems related to running shell commands.
 */
public final class CommandException extends Exception {
    /**
     * Constructor
     */
    public CommandException() { super(); }

    /**
     * Constructor
     * @param message message
     * @param cause stack trace cause
     * @param enableSuppression whether suppression is enabled
     * @param writableStackTrace whether the stack trace is writable
     */
    @SuppressWarnings("unused")
    private CommandException(final String message, final Throwable cause,
                              final boolean enableSuppression,
                              final boolean writableStackTrace) {
        // Passing false for writableStackTrace skips capturing the stack. Passing false for
        // enableSuppression drops suppressed exceptions. Only the message-plus-cause constructor
        // is public here.
        super(message, cause, enableSuppression, writableStackTrace);
    }

    /**
     * Constructor
     * @param message message
     * @param cause stack trace cause
     */
    public CommandException(final String message, final Throwable cause) { super(message, cause); }

    /**
     * Constructor
     * @param message message
     */
    @SuppressWarnings("unused")
    private CommandException(final String message) { super(message); }

    /**
     * Constructor
     * @param cause stack trace cause
     */
    @SuppressWarnings("unused")
    private CommandException(final Throwable cause) { super(cause); }
}
