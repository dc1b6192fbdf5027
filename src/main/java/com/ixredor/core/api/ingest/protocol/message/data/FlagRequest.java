package com.ixredor.core.api.ingest.protocol.message.data;

import com.ixredor.ingest.source.feed.ipfeed.client.protocol.Request;

import java.nio.ByteBuffer;

/**
 * Sets a numeric option (type 4); the body is the option's ordinal (2 bytes).
 */
public final class FlagRequest extends Request {
	private final NumericOption option;

	public FlagRequest(NumericOption option) {
		super(4);
		this.option = option;
	}

	@Override
	protected byte[] body() {
		return ByteBuffer.allocate(2).order(Item2.BYTE_ORDER).putShort((short) option.ordinal()).array();
	}
}
