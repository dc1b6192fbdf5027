/*
 * Checks for, finds and appends FieldType suffixes at the end of field names, testing each
 * FieldType in declaration order.
 */
package com.ixredor.common.filenames;

import com.ixredor.common.filtertable.Workspace;

public final class FileSuffixes {

	public static boolean hasKnownSuffix(String filter) {
		for (FieldType type : FieldType.values()) {
			if (filter.endsWith(type.suffix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * When Workspace reports a known suffix, every underscore-separated part but the last is
	 * rejoined, so "a_b_c" becomes "a_b"; a name with no underscore comes back whole.
	 */
	public static String dropLastPart(String filter) {
		if (Workspace.hasKnownSuffix(filter)) {
			String[] parts = filter.split("_");
			StringBuilder sb = new StringBuilder();
			sb.append(parts[0]);
			for (int i = 1; i < parts.length - 1; i++) {
				sb.append("_");
				sb.append(parts[i]);
			}
			return sb.toString();
		}
		return filter;
	}

	public static String appendSuffix(String filter, FieldType colType) {
		return Workspace.stripSuffix(filter) + colType.suffix;
	}

	public static String appendSuffixAsIs(String filter, FieldType colType) {
		return filter + colType.suffix;
	}

	/**
	 * Returns the first matching type, or null when no suffix ends the name.
	 */
	public static FieldType findSuffix(String fieldName) {
		FieldType type = null;
		for (FieldType t : FieldType.values()) {
			if (fieldName.endsWith(t.suffix)) {
				type = t;
				break;
			}
		}
		return type;
	}
}
