package com.ixredor.core.api.ingest.protocol.message.data;

import java.nio.ByteBuffer;

/**
 * Body of a CONTROL packet: the reply kind (2 bytes) and its content. A REPLY carries a return value
 * (4 bytes) and an ASCII text to the end of the body.
 */
public class ReplyMessage extends Item2 {
	public enum Kind {
		REPLY, OTHER
	}

	private final Kind kind;

	public static ReplyMessage parse(PacketHeader header, ByteBuffer buffer) {
		buffer.order(BYTE_ORDER);
		if (buffer.getShort() != Kind.REPLY.ordinal()) {
			return new ReplyMessage(Kind.OTHER);
		}
		final int returnValue = buffer.getInt();
		final byte text[] = new byte[buffer.remaining()];
		buffer.get(text);
		return new ReturnValueReply(bytesToString(text), returnValue);
	}

	ReplyMessage(Kind kind) {
		this.kind = kind;
	}

	public final Kind kind() {
		return kind;
	}
}
