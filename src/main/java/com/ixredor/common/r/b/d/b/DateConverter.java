package com.ixredor.common.r.b.d.b;

import com.ixredor.common.config2.ServerEntry;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.ServerRegistry;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import lombok.SneakyThrows;

/**
 * One date bound of a search, written in the Solr date format (UTC, ISO 8601). A null date is an
 * open bound and is written as "*".
 */
public final class DateConverter {
	private static final String SOLR_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	/**
	 * Formats accepted for date text, tried in order. The first two are Solr's own.
	 */
	private static final String[] PATTERNS = { SOLR_PATTERN, "yyyy-MM-dd'T'HH:mm:ss'Z'",
			"yyyy-MM-dd HH:mm:ss.SSS z", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMdd", "MM/dd/yyyy HH:mm z", "MM/dd/yyyy" };

	private Date date;

	public DateConverter(Date date) {
		this.date = date;
	}

	/**
	 * Reads date text in one of the accepted formats; null, empty or "*" is an open bound. Text in
	 * none of them raises ParseException2, which SneakyThrows lets through undeclared.
	 */
	@SneakyThrows
	public DateConverter(String text) {
		if (text != null && !text.trim().isEmpty() && !text.trim().equals("*")) {
			this.date = parse(text.trim());
			if (this.date == null) {
				throw new ParseException2("Not a date: " + text, null);
			}
		}
	}

	private static Date parse(String text) {
		for (int i = 0; i < PATTERNS.length; i++) {
			SimpleDateFormat format = new SimpleDateFormat(PATTERNS[i]);
			format.setLenient(false);
			// The Solr formats are UTC; the others are read in UTC too unless they name a zone.
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				ParsePosition pos = new ParsePosition(0);
				Date d = format.parse(text, pos);
				if (d != null && pos.getIndex() == text.length()) {
					return d;
				}
			} catch (RuntimeException e) {
				// try the next format
			}
		}
		return null;
	}

	/**
	 * The server the program was configured with: the first server of the server registry, or
	 * null when none is registered.
	 */
	public static ServerEntry getConfiguredServer() {
		List<ManagedSolrServer> servers = ServerRegistry.getInstance().getServers(false);
		return servers.isEmpty() ? null : new ServerEntry(servers.get(0));
	}

	/**
	 * True when the text is a date in the Solr date format.
	 */
	public static boolean isTimestamp(String text) {
		if (text == null) {
			return false;
		}
		String s = text.trim();
		for (int i = 0; i < 2; i++) {
			SimpleDateFormat format = new SimpleDateFormat(PATTERNS[i]);
			format.setLenient(false);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			ParsePosition pos = new ParsePosition(0);
			if (format.parse(s, pos) != null && pos.getIndex() == s.length()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The date in the Solr date format, or "*" for an open bound.
	 */
	public String format() {
		if (date == null) {
			return "*";
		}
		SimpleDateFormat format = new SimpleDateFormat(SOLR_PATTERN);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	/**
	 * The date as a Solr field value.
	 */
	public String convert() {
		return format();
	}

	@Override
	public String toString() {
		return format();
	}
}
