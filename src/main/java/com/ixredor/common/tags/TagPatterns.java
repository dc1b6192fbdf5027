package com.ixredor.common.tags;

import com.ixredor.common.filtertable.StyledToken;

/**
 * Utility class with common patterns and methods for handling tags.
 */

public final class TagPatterns {
	private static String hashPrefix = "#";
	private static String atPrefix = "@";

	/**
	 * A hash tag needs one letter, digit, dash or underscore after '#', and may continue with
	 * anything. For example, "#a b" matches.
	 */
	private static final String hashTagPattern = "^#[A-Za-z0-9\\-\\_].*";
	private static final String atTagPattern = "^@[A-Za-z0-9\\-\\_]+";

	private static final String wordPattern = ".*[A-Za-z0-9].*";

	/**
	 * Check if the string passed in is a hash tag.
	 * @param s
	 * @return true if hash tag.
	 */
	public static boolean isHashTag(String s) {
		if (StyledToken.isValidTagName(s) && s.matches(hashTagPattern)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check if the string passed in is an at tag.
	 * @param s
	 * @return true if at tag.
	 */
	public static boolean isAtTag(String s) {
		if (StyledToken.isValidTagName(s) && s.matches(atTagPattern)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check if the string begins with a valid start for either a hash or at tag.
	 * @param s
	 * @return true if the start is valid.
	 */
	private static boolean isValidTagStart(String s) {
		// The string needs the prefix plus at least one character, and at least one letter or
		// digit somewhere in it.
		if (s.length() < 2) {
			return false;
		}

		if (!s.matches(wordPattern)) {
			return false;
		}

		// The tag name must not begin with an underscore or a dash.
		String p = s.substring(1, 2);
		if (p.startsWith("_") || p.startsWith("-")) {
			return false;
		}

		return true;
	}

	/**
	 * Returns the run of letters, digits, '-' and '_' that follows the prefix, or null when s is
	 * not a tag. For example, "#foo-bar.baz" gives "foo-bar".
	 */
	private static String extractTagName(String s) {
		String name = null;

		if (StyledToken.isHashTag(s) || StyledToken.isAtTag(s)) {
			int i = 1;
	
			while (i < s.length()) {
				char c = s.charAt(i);
	
				boolean isValid = false;
	
				if (c >= 'A' && c <= 'Z') {
					isValid = true;
				} else if (c >= 'a' && c <= 'z') {
					isValid = true;
				} else if (c >= '0' && c <= '9') {
					isValid = true;
				} else if (c == '-') {
					isValid = true;
				} else if (c == '_') {
					isValid = true;
				}
	
				if (isValid) {
					i++;
				} else {
					break;
				}
			}
	
			// i starts at 1, so a tag whose second character is invalid yields an empty name.
			name = s.substring(1, i);
		}

		return name;
	}
}
