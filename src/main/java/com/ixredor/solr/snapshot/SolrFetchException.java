/*
 * Checked exception that SolrFetcher raises when a Solr lookup or query fails. Only the
 * no-argument constructor and the message-plus-cause constructor are public, so callers pass both
 * a message and a cause or neither.
 */
package com.ixredor.solr.snapshot;

@SuppressWarnings("serial")
public final class SolrFetchException extends Exception {

	/**
	 * @see Exception#Exception()
	 */
	public SolrFetchException() {
		super();
	}

	/**
	 * @see Exception#Exception(String, Throwable, boolean, boolean)
	 */
	@SuppressWarnings("unused")
	private SolrFetchException(String message, Throwable cause,
		boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	/**
	 * @see Exception#Exception(String)
	 */
	@SuppressWarnings("unused")
	private SolrFetchException(String message) {
		super(message);
	}
	
	/**
	 * @see Exception#Exception(Throwable)
	 */
	@SuppressWarnings("unused")
	private SolrFetchException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * SolrFetcher.fetch uses this to wrap whatever the lookup or query threw.
	 */
	public SolrFetchException(String message, Throwable cause) {
		super(message, cause);
	}

}
