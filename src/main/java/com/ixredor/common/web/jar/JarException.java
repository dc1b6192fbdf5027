package com.ixredor.common.web.jar;

/**
 * Represents an error related to the structure of a JAR file.
 */
public final class JarException extends Exception {

    /**
     * Initialize without any fields filled.
     */
    public JarException() {

    }

    /**
     * Initialize with a description of the problem.
     *
     * @param msg
     *            a description of the {@link Exception}
     */
    private JarException(final String msg) {
        super(msg);
    }

    /**
     * Initialize with a root {@link Throwable}.
     *
     * @param t
     *            a root {@link Throwable}
     */
    private JarException(final Throwable t) {
        super(t);
    }

    /**
     * Initialize with a description of the problem and a root cause.
     *
     * @param message
     * @param cause
     */
    public JarException(final String message, final Throwable cause) {
        super(message,cause);
    }

    private JarException(final String message, final Throwable cause,
        final boolean enableSuppression,
        final boolean writableStackTrace) {
        super(message,cause,enableSuppression,writableStackTrace);
    }

}
