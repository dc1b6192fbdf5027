/*
 * Finds field:value expressions whose field name ends in "timestamp" and whose value is a quoted
 * string or a bracketed range. findTerms supplies the match offsets that QueryParser.tokenize cuts
 * around. toQuery rewrites each match into date query syntax through DateRange.
 */
package com.ixredor.common.r.b.d.b;

import com.ixredor.common.sets.Item;
import com.ixredor.common.filenames.FieldType;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TimestampTerm extends Term {

	public TimestampTerm (String s, int i, int x) {
		super(s, i, x);
	}

	public static ArrayList<TimestampTerm> findTerms (String s) {
		// The non-space, non-parenthesis prefix lets names like start_timestamp match too, for example
		// start_timestamp:[a TO b].
		Pattern p = Pattern.compile("[^\\s(]*timestamp\\s*:\\s*((\"[^\"]*\")|(\\[[^\\]]*\\]))");
		Matcher m = p.matcher(s);

		ArrayList<TimestampTerm> ret = new ArrayList<TimestampTerm>();
		// Matches come back non-overlapping and in text order, which lets tokenize walk the string
		// once from left to right.
		while (m.find()) {
			ret.add(new TimestampTerm(m.group(), m.start(), m.end()));
		}

		return ret;
	}

	@Override
	public final String toQuery() throws QueryException {
		String ret = null;

		int idx = text.indexOf(':');
		// A missing colon, or a colon as the last character, leaves no value to convert.
		if (idx < 0 || idx == text.length() - 1) {
			throw new QueryException(new StringBuilder().append("Invalid search: ").append(this.text).toString());
		} else {
			String name = text.substring(0, idx);
			if (!name.endsWith(Item.MetaTags.TIMESTAMP.getMetaTag())) {
				throw new QueryException(new StringBuilder().append("Not a valid timestamp search: ").append(this.text).toString());
			} else {
				String v = text.substring(idx + 1);

				// Only the bare meta tag name stays as is; any longer name that passed the
				// endsWith check, such as a prefixed one, gets the timestamp type suffix.
				if (!name.equals(Item.MetaTags.TIMESTAMP.getMetaTag()))
					name += FieldType.TIMESTAMP.suffix;

				StringBuffer buf = new StringBuffer(new StringBuilder().append(name).append(":").toString());
				
				try {
					// the date conversions declare no ParseException2; this keeps the handler valid
					if (false) {
						throw (ParseException2) null;
					}
					// The value must be the whole bracketed text with spaces around TO; for "[a TO
					// b]" the groups are a and b.
					Pattern pattern = Pattern.compile("\\[(.*)\\sTO\\s(.*)\\]");
					Matcher matcher = pattern.matcher(v);

					if (matcher.matches()) {
						DateRange range = new DateRange(unquote(matcher.group(1)), unquote(matcher.group(2)));

						buf.append(range.toRangeString(false));
					} else {
						// assume a single period
						DateRange range = new DateRange(unquote(v));

						// Only the from endpoint is rendered; the range's to endpoint comes from a
						// null string.
						buf.append(range.toExactString(false));
					}
				} catch (ParseException2 e) {
					throw new QueryException("Invalid date format(s).", e);
				}

				ret = buf.toString();
			}
		}

		return ret;
	}

	private static String unquote (String in) {
		// Quotes are removed anywhere in the value, not only at its ends.
		return in.replace("\"", "");
	}
}
