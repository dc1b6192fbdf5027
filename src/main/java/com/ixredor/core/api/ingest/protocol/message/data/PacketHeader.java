package com.ixredor.core.api.ingest.protocol.message.data;

import java.nio.ByteBuffer;

/**
 * Header of a packet from the feed server, 8 bytes: the sequence number (4 bytes, unsigned), the
 * length of the body that follows (2 bytes, unsigned), the kind (1 byte) and the flags (1 byte; bit 0
 * marks a deflated body).
 */
public final class PacketHeader extends Item2 {
	public enum Kind {
		CONTROL, DATA, BLOCK, KEEPALIVE
	}

	private final long sequence;
	private final int packetLength;
	private final Kind kind;
	private final boolean compressed;
	/**
	 * Packet length less the body's length: 0 as read, since the length counts the body only; the client
	 * sets it when it inflates a body.
	 */
	private int bodyOffset;

	/**
	 * Reads a header and leaves the buffer at the start of the body.
	 */
	public static PacketHeader parse(ByteBuffer buffer) {
		buffer.order(BYTE_ORDER);
		final long sequence = buffer.getInt() & 0xFFFFFFFFL;
		final int packetLength = buffer.getShort() & 0xFFFF;
		final Kind kind = Kind.values()[buffer.get()];
		final boolean compressed = (buffer.get() & 1) != 0;
		return new PacketHeader(sequence, packetLength, kind, compressed);
	}

	private PacketHeader(long sequence, int packetLength, Kind kind, boolean compressed) {
		this.sequence = sequence;
		this.packetLength = packetLength;
		this.kind = kind;
		this.compressed = compressed;
	}

	public final long sequence() {
		return sequence;
	}

	public final int packetLength() {
		return packetLength;
	}

	public final int bodyOffset() {
		return bodyOffset;
	}

	public final void setBodyOffset(int bodyOffset) {
		this.bodyOffset = bodyOffset;
	}

	public final Kind kind() {
		return kind;
	}

	public final boolean isCompressed() {
		return compressed;
	}
}
