/*
 * Cuts one fixed-position field out of a text line and converts it with its FieldType. Positions
 * are 1-based and inclusive, so start 3 and end 5 on "ABCDEFG" give "CDE".
 */
package com.ixredor.parse.file;

import com.ixredor.common.filenames.FieldType;

public final class ParsedField {

	private String name;
	private int start;
	private int end;
	private FieldType type;
	private double defaultValue;

	public ParsedField(String name, int start, int end, FieldType type,
			double defaultValue) {
		this.name = name;
		this.start = start;
		this.end = end;
		this.type = type;
		this.defaultValue = defaultValue;
	}

	public ParsedField(String name, int start, int end, FieldType type) {
		this(name, start, end, type, Double.NaN);
	}

	public final String getName() {
		return name;
	}

	public final FieldType getType() {
		return type;
	}

	public final String extract(String line) {

		Object extracted;

		// A line too short for the field, or a start below 1, gives an empty string instead of an
		// exception; a null conversion result does too.
		try {
			extracted = type.convert(line.substring(start - 1, end),
					defaultValue);
		} catch (StringIndexOutOfBoundsException e) {
			extracted = "";
		}

		if (extracted == null) {
			return "";
		}

		return extracted.toString();
	}

}
