package com.ixredor.jobs;

/**
 * Encapsulates a problem when trying to render a
 * value.
 *
 */
public final class ValueException
    extends Exception
{
    /** @see Exception#Exception() */
    public ValueException() {
        super();
    }

    /** @see Exception#Exception(String) */
    private ValueException(final String message) {
        super(message);
    }

    /** @see Exception#Exception(Throwable) */
    private ValueException(final Throwable e) {
        super(e);
    }

    /** @see Exception#Exception(String, Throwable) */
    public ValueException(final String message, final Throwable e) {
        // Used by Argument.getValue to pair the expression text with the FormatException behind
        // it.
        super(message, e);
    }
}
