package com.ixredor.core.api.ingest.protocol.message.data;

import java.nio.ByteBuffer;

/**
 * Body of a KEEPALIVE packet: the server's time (8 bytes, epoch milliseconds), and the packets and
 * bytes it sent since its previous keep-alive (4 bytes each).
 */
public final class BlockSummary extends Item2 {
	private final long time;
	private final int packets;
	private final int bytes;

	public static BlockSummary parse(PacketHeader header, ByteBuffer buffer) {
		buffer.order(BYTE_ORDER);
		return new BlockSummary(buffer.getLong(), buffer.getInt(), buffer.getInt());
	}

	private BlockSummary(long time, int packets, int bytes) {
		this.time = time;
		this.packets = packets;
		this.bytes = bytes;
	}

	@Override
	public final String toString() {
		return String.format("KeepAlive %tT  S:%9d P%9d", time, bytes, packets);
	}
}
