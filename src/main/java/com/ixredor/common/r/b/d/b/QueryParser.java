/*
 * Rewrites a user query string into search syntax. normalize tightens whitespace around colons and
 * brackets and uppercases spaced boolean words. tokenize then splits the text into timestamp terms
 * and the plain text between them, and parse joins each term's toQuery output. The result is
 * cached after the first successful parse.
 */
package com.ixredor.common.r.b.d.b;

import java.util.ArrayList;

public final class QueryParser {
	private String input;
	private String result;

	public QueryParser (String in) {
		this.input = in;
		this.result = null;
	}

	public final String parse() throws QueryException {
		String ret = null;

		// The cache is set only after every term converts, so a failed parse runs again on the
		// next call.
		if (this.result != null) {
			ret = this.result;
		} else {
			ArrayList<Term> terms = tokenize(normalize(this.input));

			StringBuffer buf = new StringBuffer();
			try {
				for (Term term : terms) {
					buf.append(term.toQuery());
				}
			} catch (QueryException e) {
				// The message is rebuilt around the whole input; only the inner message text is
				// kept, not the original exception as a cause.
				throw new QueryException(new StringBuilder().append("Problem interpreting query: ").append(this.input).append("\n\n").append(e.getMessage()).toString());
			}

			this.result = buf.toString();
			ret = this.result;
		}

		return ret;
	}

	private static String normalize (String in) {
		String ret = in.replaceAll("[\\s]*:[\\s]*", ":");
		ret = ret.replaceAll("[\\s]*\\[[\\s]*", "[");
		// A closing bracket always gets one trailing space, so "a:[1 TO 2]b" becomes "a:[1 TO 2]
		// b"; trim removes the space at the end of the input.
		ret = ret.replaceAll("[\\s]*\\][\\s]*", "] ");
		// Only lowercase words with whitespace on both sides are matched, so a leading "not" or a
		// word like "andy" is left alone.
		ret = ret.replaceAll("\\sand\\s", " AND ");
		ret = ret.replaceAll("\\sor\\s", " OR ");
		ret = ret.replaceAll("\\snot\\s", " NOT ");
		ret = ret.replaceAll("\\sto\\s", " TO ");

		return ret.trim();
	}

	private static ArrayList<Term> tokenize (String in) {
		// find the timestamp expressions in the text
		ArrayList<TimestampTerm> timestamps = TimestampTerm.findTerms(in);

		// plain terms fill the gaps between timestamp terms
		int pos = 0;
		ArrayList<Term> terms = new ArrayList<Term>();
		for (TimestampTerm termm: timestamps) {
			if (termm.getStart() > pos) {
				terms.add(new Term(in.substring(pos, termm.getStart()), pos, termm.getStart()));
			}
			terms.add(termm);
			pos = termm.getEnd();
		}

		if (pos < in.length()) {
			terms.add(new Term(in.substring(pos), pos, in.length()));
		}

		return terms;
	}
}
