package com.ixredor.common.solr.search;

/**
 * Extension of Exception for representing a query syntax error reported by a server.
 */
public final class QuerySyntaxException extends Exception {
	
	/**
	 * QuerySyntaxException Constructor.
	 */
	public QuerySyntaxException() {
		super();
	}

	/**
	 * SearchRunner builds it from the message of a SolrException reporting a syntax error and then
	 * wraps it in a SearchException.
	 */
	public QuerySyntaxException(String message) {
		super(message);
	}

	private QuerySyntaxException(String message, Throwable t) {
		super(message, t);
	}

	private QuerySyntaxException(Throwable t) {
		super(t);
	}
}
