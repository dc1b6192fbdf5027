package com.ixredor.core.api.ingest.protocol.message.data;

import java.nio.ByteBuffer;

/**
 * One field of a data message: its id, its type and its value.
 */
public final class Attribute extends Item2 {
	private final int id;
	private final FieldType type;
	private final FieldValue value;

	/**
	 * Reads an attribute: the field id (2 bytes, unsigned), the type code (1 byte) and 4 value bytes.
	 * LPSTR and DOUBLE values are offsets into the buffer, which is the whole message body.
	 */
	public static Attribute parse(ByteBuffer buffer) {
		buffer.order(BYTE_ORDER);
		final int id = buffer.getShort() & 0xFFFF;
		final FieldType type = FieldType.fromCode(buffer.get());
		final byte data[] = new byte[4];
		buffer.get(data);
		return new Attribute(id, type, new FieldValue(data, buffer, type));
	}

	private Attribute(int id, FieldType type, FieldValue value) {
		this.id = id;
		this.type = type;
		this.value = value;
	}

	public final int id() {
		return id;
	}

	public final FieldType type() {
		return type;
	}

	public final FieldValue value() {
		return value;
	}

	@Override
	public final String toString() {
		return "<" + id + "." + type.code() + ">" + value;
	}
}
