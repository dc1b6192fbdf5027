package com.ixredor.core.api.ingest.protocol.message.data;

/**
 * The server's answer to a request: a text and a return value.
 */
public final class ReturnValueReply extends ReplyMessage {
	private final String text;
	private final int returnValue;

	ReturnValueReply(String text, int returnValue) {
		super(Kind.REPLY);
		this.text = text;
		this.returnValue = returnValue;
	}

	public final String text() {
		return text;
	}

	public final int returnValue() {
		return returnValue;
	}
}
