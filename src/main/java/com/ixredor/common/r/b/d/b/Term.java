/*
 * A span of query text with its offsets in the normalized input. toQuery splits the span on
 * whitespace and handles each field:value part whose field name has no complete known suffix. For
 * such a part it appends a type suffix chosen from the value: int, long, double or string, or none
 * for the "*" field.
 */
package com.ixredor.common.r.b.d.b;

import com.ixredor.common.filenames.FileSuffixes;
import com.ixredor.common.sets.Item;
import com.ixredor.common.filenames.FieldType;

public class Term {
	/**
	 * start and end are end-exclusive offsets into the normalized text, matching how tokenize cuts
	 * substrings.
	 */
	String text;
	int start;
	int end;

	public Term (String text, int start, int end) {
		this.text = text;
		this.start = start;
		this.end = end;
	}

	@SuppressWarnings("unused")
	private String rawText() {
		return this.text;
	}

	public final int getStart() {
		return this.start;
	}

	public final int getEnd() {
		return this.end;
	}

	public String toQuery() throws QueryException {
		String[] parts = text.split("\\s+");

		StringBuilder ret = new StringBuilder();
		for (String part : parts) {
			if (part.contains(":")) {
				// split drops trailing empty strings, so only a part made of colons alone, such as
				// "::", gives length zero; ":x" gives ["", "x"] and passes.
				if (part.split(":").length == 0) {
					String msg = "No field name in query part: " + part;
					throw new QueryException(msg, new IllegalArgumentException(msg));
				}
				if (FileSuffixes.hasKnownSuffix(part.split(":")[0]) && FileSuffixes.findSuffix(part.split(":")[0]).isComplete()) {
					// suffix already set
				} else {
					// unset suffix type
					String valSuffix = FieldType.STRING.suffix;

					try {
						// Trailing closing parentheses and any opening brackets are stripped, so
						// both "count:5))" and "count:[5" test the bare value 5.
						String v = part.split(":")[1].replaceAll("((\\))+)$", "");
						v = v.replace("[", "");
						if (part.split(":")[0].equals("*")) {
							valSuffix = "";
						} else if (part.split(":")[0].equals(Item.MetaTags.SOLRID.getMetaTag())) {
							valSuffix = FieldType.STRING.suffix;
						} else {
							try {
								// Numbers are tried narrowest first: "5" gets the int suffix,
								// "5000000000" overflows int and gets long, and "2.5" gets double.
								Integer.parseInt(v);

								valSuffix = FieldType.INT.suffix;
							} catch (NumberFormatException e) {
								try {
									Long.parseLong(v);

									valSuffix = FieldType.LONG.suffix;
								} catch (NumberFormatException e2) {
									try {
										Double.parseDouble(v);

										valSuffix = FieldType.DOUBLE.suffix;
									} catch (NumberFormatException e3) {
										// not a number, keep the string suffix
									}
								}
							} catch (Exception e) {
								// ignored
							}
						}
					} catch (Exception e) {
						// no value after the colon
					}

					// Leading parentheses collapse into one escaped parenthesis because
					// replaceFirst reads partName as a regex. For example, "(count:5" becomes
					// "(count" plus the int suffix plus ":5".
					if (!part.contains(part.split(":")[0] + valSuffix)) {
						String partName = part.split(":")[0].replaceAll("^((\\()+)", "\\\\(");
						try {
							part = part.replaceFirst(partName, partName + valSuffix);
						} catch (Exception e) {
							// Other regex metacharacters in a field name can make replaceFirst
							// throw; that error surfaces as a QueryException.
							throw new QueryException(e.getMessage(), e);
						}
					}
				}
			}

			ret.append(part);
			ret.append(" ");
		}

		return ret.toString();
	}
}
