/*
 * Checked exception for a timestamp that matches none of the parser's patterns; it carries the
 * last ParseException as cause.
 */
package com.ixredor.common.report.timestamp;

public final class TimestampException extends Exception {

    public TimestampException(String message, Throwable cause) {
	super(message, cause);
    }

    private TimestampException(Throwable cause) {
	super(cause);
    }

    private TimestampException(String message) {
	super(message);
    }

    public TimestampException() {
	super();
    }
}
