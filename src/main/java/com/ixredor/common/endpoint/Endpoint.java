/*
 * Parses an address string into a UrlWrapper and, when the URL carries user info, builds
 * DomainCredentials from it. resolveName derives the address text with or without that user info
 * and caches each variant separately on first use. getDisplayName builds on the credential-free
 * variant, and isActive, equals and hashCode all go by the wrapped address.
 */
package com.ixredor.common.endpoint;

import java.util.regex.Pattern;

/**
 * Reference to addressable host service using credentials as provided 
 * via address for fully qualified basic user info
 * 
 */
public final class Endpoint {

	/**
	 * Stays null when the address has no user info.
	 */
	private DomainCredentials		account;
	private UrlWrapper 				address;
	
	/**
	 * Lazily filled by resolveName, one cache per variant, so each variant is computed at most
	 * once.
	 */
	private String fullNameCache 		= null;
	private String strippedNameCache 	= null;
	
	public Endpoint(final String address) {
		this.address = new UrlWrapper(address);
		if (this.address.getUserInfo() != null) {
			this.account = new DomainCredentials(this.address.getUserInfo());
		}
	}
	
	private void reset(final String address) {
		this.address = new UrlWrapper(address);
		if (this.address.getUserInfo() != null) {
			this.account = new DomainCredentials(this.address.getUserInfo());
		}
	}

	// Property Accessors
	
	public final DomainCredentials getAccount() {
		return account;
	}

	public final UrlWrapper getAddress() {
		return address;
	}

	public final String getFullName() {
		return resolveName(false);
	}
	
	public final String resolveName(final boolean stripCredentials) {
		if (stripCredentials && strippedNameCache != null) {
			return strippedNameCache;
		}
		
		if (!stripCredentials && fullNameCache != null) {
			return fullNameCache;
		}
			
		String host = address.getUrlString();
		final String userInfo = address.getUserInfo();
		
		if (stripCredentials && userInfo != null && userInfo.length() > 0) {
			host = host.replaceFirst(Pattern.quote(userInfo) + "@", "");
		}

		if (stripCredentials) {
			strippedNameCache = host;
		} else {
			fullNameCache = host;
		}
		
		return host;
	}
	
	public final String getDisplayName(final boolean stripProtocol) {
		String name = resolveName(true);

		// always strip protocol prefix for endpoints
		name = name.replaceFirst("(?i)https?://", "");

		return name;
	}
	
	public final boolean isActive() {
		
		if (address.isHttps()) {
			return true;
		}
		
		return false;
	}
	
	// Override Standard Object Methods
	
	@Override
	public final boolean equals(Object obj) {
		// Equality and hashCode both use only the address, keeping them consistent.
		if (obj instanceof Endpoint) {
			return this.address.equals(((Endpoint) obj).address);
		}
		
		return false;
	}

	@Override
	public final int hashCode() {
		return this.address.hashCode();
	}
}
