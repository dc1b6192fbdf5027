package com.ixredor.common.web.domain.retry;

/**
 * An exception occurring related to retrying some operation, which
 * repeatedly fails.
 * <p>
 * Some action was tried perhaps multiple times yet still could not be
 * completed. This may have arisen as a result of a lack of any retry policy
 * or a more specific exception occurring.
 * </p>
 * <p>
 * To trigger a retry failure, this exception is typically thrown.
 * </p>
 */
public final class RetryException extends Exception {

    /**
     * Initialize without any fields filled.
     */
    public RetryException() {

    }

    /**
     * Initialize with a description, a root cause and the suppression and
     * stack trace settings.
     *
     * @param message
     * @param cause
     */
    private RetryException(final String message,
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
    public RetryException(final String description, final Throwable root) {
        super(description,root);
    }

    /**
     * Initialize with a description of the problem.
     *
     * @param description
     *            a {@link String} describing the {@link Exception}
     */
    public RetryException(final String description) {
        super(description);
    }

    /**
     * Initialize with a root {@link Throwable}.
     *
     * @param t
     *            a root {@link Throwable}
     */
    private RetryException(final Throwable t) {
        super(t);
    }
}
