package com.ixredor.common.solr.search;

import com.ixredor.common.solr.BaseSolrServer;

/**
 * Extension of RuntimeException for representing the failure of a search operation. It is
 * unchecked, as the search adapters rethrow it from caller methods that declare nothing.
 */
public final class SearchException extends RuntimeException {
	/**
	 * Server that failed. Only the three-argument constructor sets it, so it is null for every
	 * other constructor.
	 */
	private BaseSolrServer server = null;
	
	public SearchException() {
		super();
	}
	
	public SearchException(String message) {
		super(message);
	}
	
	public SearchException(Exception e) {
		super(e);
	}
	
	public SearchException(String message, Throwable t, BaseSolrServer server) {
		super(message, t);
		this.server = server;
	}
	
	public SearchException(String message, Throwable t) {
		this(message, t, null);
	}

	private SearchException(Throwable t) {
		super(t);
	}

	/**
	 * Accessor
	 *
	 * @return BaseSolrServer
	 */
	public final BaseSolrServer getServer() {
		return this.server;
	}
}
