/*
 * Checked exception raised when the field definitions cannot be read or a field id has no
 * registered name; only the no-argument and message constructors are public.
 */
package com.ixredor.fielddef;

/**
 * Represent an exception while processing field definitions.
 */
public final class FieldDefException extends Exception {
	public FieldDefException() {
	};

	private FieldDefException(final String theMessageText,
			final Throwable theRootCause) {
		super(theMessageText, theRootCause);
	}

	public FieldDefException(final String theMessageText) {
		super(theMessageText);
	}

	private FieldDefException(final Throwable theRootCause) {
		super(theRootCause);
	}
}
