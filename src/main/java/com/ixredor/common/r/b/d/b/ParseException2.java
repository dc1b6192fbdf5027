/*
 * Checked exception for date parsing failures; TimestampTerm catches it and wraps it as the cause
 * of a QueryException.
 */
package com.ixredor.common.r.b.d.b;

public final class ParseException2 extends Exception {

	public ParseException2 () {

	}

	@SuppressWarnings("unused")
	private ParseException2 (String m) {
		super(m);
	}

	@SuppressWarnings("unused")
	private ParseException2 (Throwable e) {
		super(e);
	}

	public ParseException2 (String m, Throwable e) {
		super(m, e);
	}
}
