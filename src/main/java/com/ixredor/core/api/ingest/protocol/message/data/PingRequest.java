package com.ixredor.core.api.ingest.protocol.message.data;

import com.ixredor.ingest.source.feed.ipfeed.client.protocol.Request;

/**
 * A heartbeat (type 2), with no body.
 */
public final class PingRequest extends Request {

	public PingRequest() {
		super(2);
	}

	@Override
	protected byte[] body() {
		return new byte[0];
	}
}
