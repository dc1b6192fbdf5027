package com.ixredor.common.solr.command;

import com.ixredor.common.endpoint.Endpoint;

/**
 * An error during a command caused by issues with the user's session
 * with the server.
 *
 */
public final class UnauthorizedException extends CommandException {

	private Endpoint serverUrl = null;

	/**
	 * Creates an <code>UnauthorizedException</code>.
	 * @param serverUrl The URL of the server to which the user lacks access.
	 */
	public UnauthorizedException(Endpoint serverUrl) {
		// The no-argument super constructor is used, so getMessage() returns null and the endpoint
		// is held only in this field.
		this.serverUrl = serverUrl;
	}

	/**
	 * Returns the URL of the server to which the user lacks access.
	 * @return The server's URL.
	 */
	@SuppressWarnings("unused")
	private Endpoint getServerUrl() {
		return serverUrl;
	}
}
