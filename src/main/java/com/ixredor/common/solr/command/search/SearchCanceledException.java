package com.ixredor.common.solr.command.search;

/**
 * Thrown when a search is cancelled through its progress monitor.
 */
public class SearchCanceledException extends RuntimeException {

	public SearchCanceledException(String message) {
		super(message);
	}
}
