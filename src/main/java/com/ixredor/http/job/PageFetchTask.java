/*
 * Retryable action that fetches one URL with a supplied WebClient. The retry machinery, driven by
 * the given policy, calls perform, which stores the fetched page. Any failure from getPage is
 * rethrown as a RetryException. getResult returns the stored page, which stays null until a fetch
 * succeeds.
 */
package com.ixredor.http.job;

import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.WebClient;
import com.ixredor.common.web.domain.retry.RetryException;
import com.ixredor.common.web.domain.retry.RetryPolicy;
import com.ixredor.common.web.domain.retry.RetryableAction;

import java.net.URL;

import lombok.SneakyThrows;

public final class PageFetchTask extends RetryableAction {
	
	private WebClient client;
	private URL url;
	private Page page;
	
	
	public PageFetchTask(final WebClient client, final URL url, final RetryPolicy policy) {
		super(policy);
		this.client = null;
		this.url = null;
		this.page = null;
		this.client = client;
		this.url = url;
	}
	
	
	@Override
	@SneakyThrows
	protected final void perform() {
		try {
			this.page = client.getPage(url);
		} catch (Exception e) {
			throw new RetryException("Problem getting http page.", e);
		}
	}
	
	
	@Override
	public final Object getResult() {
		return page;
	}
	
	
}
