package com.ixredor.common.web.domain;

/**
 * Represents a problem parsing a url.
 */
public final class UrlException extends Exception {

    /**
     * Initialize without any fields filled.
     */
    public UrlException() {

    }

    /**
     * Initialize with a description of the problem.
     *
     * @param msg
     *            a description of the {@link Exception}
     */
    private UrlException(final String msg) {
        super(msg);
    }

    /**
     * Initialize with a root {@link Throwable}.
     *
     * @param t
     *            a root {@link Throwable}
     */
    private UrlException(final Throwable t) {
        super(t);
    }

    /**
     * Initialize with a description of the problem and a root cause.
     *
     * @param message
     * @param cause
     */
    public UrlException(final String message, final Throwable cause) {
        super(message,cause);
    }

    private UrlException(final String message, final Throwable cause,
        final boolean enableSuppression,
        final boolean writableStackTrace) {
        super(message,cause,enableSuppression,writableStackTrace);
    }

}
