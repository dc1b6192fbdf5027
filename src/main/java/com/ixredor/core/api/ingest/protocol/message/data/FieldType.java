package com.ixredor.core.api.ingest.protocol.message.data;

/**
 * Type of a field value; its code is the type byte of an attribute on the wire.
 */
public enum FieldType {
	BYTE, CHAR, SHORT, WORD, INT, LONG, UINT, ULONG, JULIAN, FLOAT, FRAC, DOUBLE, LPSTR, BINARY;

	/**
	 * @return the type of the code, or null for an unknown code
	 */
	public static FieldType fromCode(byte code) {
		return code >= 0 && code < values().length ? values()[code] : null;
	}

	public byte code() {
		return (byte) ordinal();
	}
}
