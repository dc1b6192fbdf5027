package com.ixredor.core.api.ingest.protocol.message.data;

/**
 * Category of a data message; its code is the first field of the message on the wire.
 */
public enum MessageCategory {
	TRADE, QUOTE, RECAP, ADMIN, CONTROL, STATIC, DYNAMIC, OTHERS, NEWS, CLOSE, CHART;

	/**
	 * @return the category of the code, or null for an unknown code
	 */
	public static MessageCategory fromCode(short code) {
		return code >= 0 && code < values().length ? values()[code] : null;
	}

	public short getCode() {
		return (short) ordinal();
	}
}
