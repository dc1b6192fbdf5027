package com.ixredor.core.api.ingest.protocol.message.data;

import com.ixredor.ingest.source.feed.ipfeed.client.protocol.Request;

import java.nio.ByteBuffer;

/**
 * Changes an API setting (type 5): the setting's ordinal (2 bytes), the id (4 bytes) and the state
 * (4 bytes) of its arguments.
 */
public class ApiCallRequest extends Request {
	private final ApiSetting setting;
	private SetFlagArgs args = new SetFlagArgs(0, 0);

	public ApiCallRequest(ApiSetting setting) {
		super(5);
		this.setting = setting;
	}

	public final void setArgs(SetFlagArgs args) {
		this.args = args;
	}

	@Override
	protected byte[] body() {
		return ByteBuffer.allocate(10).order(Item2.BYTE_ORDER).putShort((short) setting.ordinal()).putInt(args.id)
				.putInt(args.state).array();
	}
}
