package com.ixredor.common.web.transfer;

/**
 * A file being moved could not be transferred.
 */
public final class TransferException extends Exception {

    /**
     * Initialize without any fields filled.
     */
    public TransferException() {

    }

    /**
     * Initialize with a description, a root cause and the suppression and
     * stack trace settings.
     *
     * @param message
     * @param cause
     */
    private TransferException(final String message,
        final Throwable cause, final boolean enableSuppression,
        final boolean writableStackTrace) {
        super(message,cause,enableSuppression,writableStackTrace);
    }

    /**
     * Initialize after a description of the {@link Exception} is known.
     *
     * @param description
     *            a {@link String} describing the {@link Exception}
     * @param root
     *            a root {@link Throwable}
     */
    public TransferException(final String description, final Throwable root) {
        super(description,root);
    }

    /**
     * Initialize with a description of the problem.
     *
     * @param description
     *            a {@link String} describing the {@link Exception}
     */
    private TransferException(final String description) {
        super(description);
    }

    /**
     * Initialize with a root {@link Throwable}.
     *
     * @param t
     *            a root {@link Throwable}
     */
    private TransferException(final Throwable t) {
        super(t);
    }
}
