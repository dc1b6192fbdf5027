/*
 * Exposes an HtmlUnit CookieManager as an Apache HttpClient CookieStore, so cookies gathered while
 * a browser drives a login can be sent by an HTTP client. Each method is synchronized on the
 * adapter and delegates to the manager, converting cookies between the two libraries' types.
 */
package com.ixredor.common.auth.sso;

import com.gargoylesoftware.htmlunit.CookieManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public final class CookieStoreAdapter implements CookieStore {
	
	private CookieManager cookieManager;
	
	CookieStoreAdapter(CookieManager cookieManager) {
		this.cookieManager = cookieManager;
	}
	
	@Override
	public synchronized void addCookie(Cookie cookie) {
		cookieManager.addCookie(new com.gargoylesoftware.htmlunit.util.Cookie(cookie));
	}

	@Override
	public synchronized List<Cookie> getCookies() {
		// When the manager has cookies disabled, callers get an empty immutable list instead of
		// the manager's stored cookies.
		if (cookieManager.isCookiesEnabled()) {
			return Arrays.asList(com.gargoylesoftware.htmlunit.util.Cookie.toHttpClient(cookieManager.getCookies()));
		} else {
			return Collections.emptyList();
		}
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		return cookieManager.clearExpired(date);
	}

	@Override
	public synchronized void clear() {
		cookieManager.clearCookies();
	}

}
