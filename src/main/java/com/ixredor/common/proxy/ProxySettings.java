/*
 * Holds the six proxy values exactly as given, with no setters, and writes them as one empty XML
 * element. Its attribute names come from ProxyConfigHandler.SettingKey and its values are the
 * fields as text. validate reports the first required field that is missing.
 */
package com.ixredor.common.proxy;

import com.ixredor.common.export.ServerXmlHelper;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;

public final class ProxySettings {
	private boolean enabled = false;
	private String host;
	private String port;
	private boolean requiresLogin = false;
	private String user;
	private String password;
	
	public ProxySettings(boolean enabled, String host, String port, 
			boolean requiresLogin, String user, String password) {
		this.enabled = enabled;
		this.host = host;
		this.port = port;
		this.requiresLogin = requiresLogin;
		this.user = user;
		this.password = password;
	}
	
	private String validate() {
		// The rules apply only when enabled and are checked in the order host, port, user, with
		// user checked only when login is required. The first failure's message is returned, or
		// null when all pass; for example, enabled with host "" and port "" yields "Host must be
		// provided."
		String message = null;
		
		if (enabled) {
			if (!hasText(host)) {
				message = "Host must be provided.";
			} else if (!hasText(port)) {
				message = "Port must be provided.";
			} else if (requiresLogin && !hasText(user)) {
				message = "User must be provided.";
			}
		}
		return message;
	}
	
	private static boolean hasText(String text) {
		// An empty string counts as missing just like null, while whitespace-only text passes.
		return (text != null && text.length() > 0);
	}
	
	public final boolean isEnabled() {
		return enabled;
	}
	
	public final String getHost() {
		return host;
	}
	
	public final String getPort() {
		return port;
	}
	
	public final boolean isRequiresLogin() {
		return requiresLogin;
	}
	
	public final String getUser() {
		return user;
	}

	public final String getPassword() {
		return password;
	}
	
	public final void write(BufferedWriter writer) throws IOException {
		// The two lists are index-aligned, with each key added next to its value, so changing the
		// order in one list without the other mismatches the attributes.
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();

		keys.add(ProxyConfigHandler.SettingKey.USE_PROXY.getKey());
		values.add(Boolean.toString(enabled));
		keys.add(ProxyConfigHandler.SettingKey.HOST.getKey());
		values.add(host);
		keys.add(ProxyConfigHandler.SettingKey.PORT.getKey());
		values.add(port);
		keys.add(ProxyConfigHandler.SettingKey.REQUIRES_LOGIN.getKey());
		values.add(Boolean.toString(requiresLogin));
		keys.add(ProxyConfigHandler.SettingKey.USER.getKey());
		values.add(user);
		keys.add(ProxyConfigHandler.SettingKey.PWD.getKey());
		values.add(password);
		
		StringBuilder builder = new StringBuilder();
		builder.append(ServerXmlHelper.emptyElement(
				ProxyConfigHandler.ProxyXmlTags.PROXY_SERVER.getTag(), keys, values));
		writer.write(builder.toString());
	}
}
