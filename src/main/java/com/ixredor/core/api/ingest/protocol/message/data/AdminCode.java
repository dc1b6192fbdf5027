package com.ixredor.core.api.ingest.protocol.message.data;

/**
 * Sub-codes of ADMIN data messages.
 */
public final class AdminCode {
	/** The sub-code that asks the client to send its settings and startup commands again. */
	public static final int value = 1;

	private AdminCode() {
	}
}
