package com.ixredor.common.proxy;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for proxy-server.xml:
 * <pre>
 * &lt;proxy-servers&gt;
 *   &lt;proxy-server use-proxy="true" host="proxy" port="8080" requires-login="false" user="" pwd=""/&gt;
 * &lt;/proxy-servers&gt;
 * </pre>
 */
public final class ProxyConfigHandler extends DefaultHandler {

	public enum ProxyXmlTags {
		PROXY_SERVERS, PROXY_SERVER;

		public final String getTag() {
			return name().toLowerCase().replace('_', '-');
		}

		public final String getOpenTag() {
			return "<" + getTag() + ">";
		}

		public final String getCloseTag() {
			return "</" + getTag() + ">";
		}
	}

	public enum SettingKey {
		USE_PROXY, HOST, PORT, REQUIRES_LOGIN, USER, PWD;

		public final String getKey() {
			return name().toLowerCase().replace('_', '-');
		}
	}

	private ProxySettings settings = new ProxySettings(false, null, null, false, null, null);

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equalsIgnoreCase(ProxyXmlTags.PROXY_SERVER.getTag())) {
			settings = new ProxySettings(Boolean.parseBoolean(value(attributes, SettingKey.USE_PROXY)),
					value(attributes, SettingKey.HOST), value(attributes, SettingKey.PORT),
					Boolean.parseBoolean(value(attributes, SettingKey.REQUIRES_LOGIN)),
					value(attributes, SettingKey.USER), value(attributes, SettingKey.PWD));
		}
	}

	private static String value(Attributes attributes, SettingKey key) {
		return attributes.getValue(key.getKey());
	}

	/**
	 * @return true when the file turns the proxy on
	 */
	public boolean isEnabled() {
		return settings.isEnabled();
	}

	/**
	 * @return the settings read; a file without a proxy server gives disabled settings
	 */
	public ProxySettings getSettings() {
		return settings;
	}
}
