package com.ixredor.core.api.ingest.protocol.message.data;

import com.ixredor.ingest.source.feed.ipfeed.client.protocol.Request;

import java.nio.charset.Charset;

/**
 * A command for the server (type 3); the body is the command's ASCII text.
 */
public final class CommandRequest extends Request {
	private final String command;

	public CommandRequest(String command) {
		super(3);
		this.command = command;
	}

	@Override
	protected byte[] body() {
		return command.getBytes(Charset.forName("US-ASCII"));
	}
}
