package com.ixredor.core.api.ingest.protocol.message.data;

import java.nio.ByteBuffer;

/**
 * Body of a BLOCK packet: the count of the packets it holds (4 bytes); the packets, each with its own
 * header, follow it in the buffer.
 */
public final class ArrayMessage extends Item2 {
	private final int count;

	public static ArrayMessage parse(PacketHeader header, ByteBuffer buffer) {
		buffer.order(BYTE_ORDER);
		return new ArrayMessage(buffer.getInt());
	}

	private ArrayMessage(int count) {
		this.count = count;
	}

	public final int count() {
		return count;
	}
}
