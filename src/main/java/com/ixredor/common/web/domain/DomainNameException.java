package com.ixredor.common.web.domain;

/**
 * Represents a problem with the parts of a domain name.
 */
public final class DomainNameException extends Exception {

    /**
     * Initialize without any fields filled.
     */
    public DomainNameException() {

    }

    /**
     * Initialize with a description, a root cause and the suppression and
     * stack trace settings.
     *
     * @param msg
     * @param cause
     */
    private DomainNameException(final String msg, final Throwable cause,
        final boolean enableSuppression,
        final boolean writableStackTrace) {
        super(msg,cause,enableSuppression,writableStackTrace);
    }

    /**
     * Initialize after a description of the {@link Exception} is known.
     *
     * @param description
     *            a {@link String} describing the {@link Exception}
     * @param root
     *            a root {@link Throwable}
     */
    private DomainNameException(final String description,
        final Throwable root) {
        super(description,root);
    }

    /**
     * Initialize with a description of the problem.
     *
     * @param description
     *            a {@link String} describing the {@link Exception}
     */
    public DomainNameException(final String description) {
        super(description);
    }

    /**
     * Initialize with a root {@link Throwable}.
     *
     * @param t
     *            a root {@link Throwable}
     */
    private DomainNameException(final Throwable t) {
        super(t);
    }
}
