package com.ixredor.core.api.ingest.protocol.message.data;

import com.ixredor.ingest.source.feed.ipfeed.client.protocol.Request;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Logs the client on (type 1): the compression flag (1 byte), the API mode (1 byte, 0 interactive, 1
 * broadcast), the account and the password (20 ASCII bytes each). The empty request, with no body,
 * tells the server that the client has sent its settings.
 */
public final class LogonRequest extends Request {
	private final boolean compress;
	private final int apiMode;
	private final String account;
	private final String password;

	public LogonRequest() {
		this(false, 0, null, null);
	}

	public LogonRequest(boolean compress, int apiMode, String account, String password) {
		super(1);
		this.compress = compress;
		this.apiMode = apiMode;
		this.account = account;
		this.password = password;
	}

	@Override
	protected byte[] body() {
		if (account == null) {
			return new byte[0];
		}
		final Charset ascii = Charset.forName("US-ASCII");
		final ByteBuffer body = ByteBuffer.allocate(42);
		body.put((byte) (compress ? 1 : 0)).put((byte) apiMode);
		body.put(Arrays.copyOf(account.getBytes(ascii), 20)).put(Arrays.copyOf(password.getBytes(ascii), 20));
		return body.array();
	}
}
