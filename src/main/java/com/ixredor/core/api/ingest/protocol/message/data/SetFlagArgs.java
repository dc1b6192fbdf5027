package com.ixredor.core.api.ingest.protocol.message.data;

/**
 * Arguments of an API call that sets a flag: the id it applies to (-1 for all) and its state (1 on,
 * 0 off).
 */
public final class SetFlagArgs {
	final int id;
	final int state;

	public SetFlagArgs(int id, int state) {
		this.id = id;
		this.state = state;
	}
}
