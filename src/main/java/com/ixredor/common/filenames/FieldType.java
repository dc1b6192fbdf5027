package com.ixredor.common.filenames;

import java.util.Date;

/**
 * The value types of item fields. Each adds its suffix to a field name, which gives the Solr
 * dynamic field that holds the value. DATE is a yyyymmdd date kept in an int field; TIMESTAMP is a
 * Solr date.
 */
public enum FieldType {
	STRING("_string"),
	INT("_int"),
	LONG("_long"),
	DOUBLE("_double"),
	DATE("_int"),
	TIMESTAMP("_tdt");

	public final String suffix;

	private FieldType(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * True when the suffix alone names this type. DATE shares the int suffix, so a field name
	 * cannot tell it from INT.
	 */
	public boolean isComplete() {
		return this != DATE;
	}

	/**
	 * True when the field name ends in this type's suffix.
	 */
	public boolean matches(String field) {
		return field != null && field.endsWith(suffix);
	}

	/**
	 * The type that holds a value of the given Java type, or null if none does.
	 */
	public static FieldType forValue(Object value) {
		if (value instanceof String) {
			return STRING;
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			return INT;
		} else if (value instanceof Long) {
			return LONG;
		} else if (value instanceof Double || value instanceof Float) {
			return DOUBLE;
		} else if (value instanceof Date) {
			return TIMESTAMP;
		}
		return null;
	}

	/**
	 * Like forValue, but a string is read for the narrowest number it holds: int, then long, then
	 * double. Anything else is STRING.
	 */
	public static FieldType inferType(Object value) {
		if (value instanceof String) {
			for (FieldType type : new FieldType[] {INT, LONG, DOUBLE}) {
				if (type.convert((String) value, Double.NaN) != null) {
					return type;
				}
			}
			return STRING;
		}
		FieldType type = forValue(value);
		return type == null ? STRING : type;
	}

	/**
	 * Converts text to a value of this type. Text that does not convert gives the default, or null
	 * when the default is NaN.
	 */
	public Object convert(String text, double dflt) {
		String s = text == null ? "" : text.trim();
		try {
			switch (this) {
			case INT:
			case DATE:
				return Integer.valueOf(s);
			case LONG:
				return Long.valueOf(s);
			case DOUBLE:
				return Double.valueOf(s);
			default:
				return s;
			}
		} catch (NumberFormatException e) {
			if (Double.isNaN(dflt)) {
				return null;
			}
			switch (this) {
			case LONG:
				return Long.valueOf((long) dflt);
			case DOUBLE:
				return Double.valueOf(dflt);
			default:
				return Integer.valueOf((int) dflt);
			}
		}
	}
}
