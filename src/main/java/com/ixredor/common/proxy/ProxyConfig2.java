/*
 * Wraps one ProxySettings for use at runtime: most accessors pass straight through to it,
 * getPortNumber parses the stored port text, getCredentials builds a DomainCredentials and caches
 * it when login is required, and write hands the settings to the writer.
 */
package com.ixredor.common.proxy;

import com.ixredor.common.endpoint.DomainCredentials;

import java.io.BufferedWriter;
import java.io.IOException;

public final class ProxyConfig2 {
	private static final String scheme = "http";
	
	private ProxySettings settings;
	private DomainCredentials credentials;
	
	public ProxyConfig2(ProxySettings settings) {
		this.settings = settings;
	}
	
	public ProxySettings getSettings() {
		return settings;
	}
	
	public final boolean isEnabled() {
		return settings.isEnabled();
	}
	
	public final String getHost() {
		return settings.getHost();
	}
	
	public final String getPort() {
		return settings.getPort();
	}
	
	public final int getPortNumber() {
		// Integer.parseInt turns "8080" into 8080, and empty or non-numeric port text throws
		// NumberFormatException.
		return Integer.parseInt(settings.getPort());
	}
	
	public static String getScheme() {
		return scheme;
	}
	
	public final boolean isRequiresLogin() {
		return settings.isRequiresLogin();
	}
	
	public final DomainCredentials getCredentials() {
		// Built once and reused on later calls; while login is not required this stays null.
		if (credentials == null && settings.isRequiresLogin()) {
			credentials = new DomainCredentials(settings.getUser(), 
					settings.getPassword());
		}
		return credentials;
	}
	
	public final void write(BufferedWriter writer) throws IOException {
		if (settings != null) settings.write(writer);
	}
}
