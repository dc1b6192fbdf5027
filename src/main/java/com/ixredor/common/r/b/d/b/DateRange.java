/*
 * Holds two date endpoints, each wrapped in a DateConverter, and renders them as query syntax: a
 * bracketed "[from TO to]" range or a quoted single value. Either form can carry a "timestamp:"
 * field prefix. Every constructor ends in the DateConverter pair constructor, directly or through
 * the Date pair.
 */
package com.ixredor.common.r.b.d.b;

import java.util.Calendar;
import java.util.Date;

public final class DateRange {
	private static String fieldName = "timestamp";

	private DateConverter from = null;
	private DateConverter to = null;

	public DateRange (DateConverter f, DateConverter t) {
		this.from = f;
		this.to = t;
	}

	@SuppressWarnings("unused")
	private DateRange (Date f, Date t) {
		this (new DateConverter(f), new DateConverter(t));
	}

	@SuppressWarnings("unused")
	private DateRange (Date f) {
		this (f, null);
	}

	public DateRange (Calendar f, Calendar t) {
		// A null Calendar becomes a null Date here rather than throwing, and the Date constructor
		// still wraps it in a DateConverter.
		this (f != null ? f.getTime() : null, t != null ? t.getTime() : null);
	}

	@SuppressWarnings("unused")
	private DateRange (Calendar f) {
		this (f.getTime(), null);
	}

	public DateRange (String f, String t) {
		this (new DateConverter(f), new DateConverter(t));
	}

	public DateRange (String f) {
		this(f, null);
	}

	public final String toRangeString(boolean includePrefix) {
		StringBuffer ret = new StringBuffer(prefix(includePrefix));
		// Both endpoints are dereferenced. With formatted values x and y and includePrefix true,
		// this yields "timestamp:[x TO y]".
		ret.append(new StringBuilder().append("[").append(this.from.format()).append(" TO ").append(this.to.format()).append("]").toString());

		return ret.toString();
	}

	public final String toExactString(boolean includePrefix) {
		StringBuffer ret = new StringBuffer(prefix(false));
		ret.append(new StringBuilder().append("\"").append(this.from.format()).append("\"").toString());

		return ret.toString();
	}

	private static String prefix (boolean b) {
		// The prefix is the static field name plus a colon when b is true, and an empty string
		// otherwise.
		return b ? new StringBuilder().append(fieldName).append(":").toString() : "";
	}
}
