package com.ixredor.core.api.ingest.protocol.message.data;

import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Base of the items read from the feed's packets: the byte order of the wire and the reading of
 * fixed-size text.
 */
public abstract class Item2 {
	/** Byte order of every number on the wire. */
	public static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

	/**
	 * Reads a fixed-size ASCII field: its bytes up to the first NUL.
	 */
	public static String bytesToString(byte bytes[]) {
		int length = 0;
		while (length < bytes.length && bytes[length] != 0) {
			length++;
		}
		return new String(bytes, 0, length, Charset.forName("US-ASCII"));
	}
}
