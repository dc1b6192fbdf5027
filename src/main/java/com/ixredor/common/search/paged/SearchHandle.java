/*
 * Holds a server and a name; its only constructor is private and leaves both fields null.
 */
package com.ixredor.common.search.paged;

import com.ixredor.common.solr.BaseSolrServer;

public final class SearchHandle {
	private BaseSolrServer source = null;
	private String name = null;

	@SuppressWarnings("unused")
	private SearchHandle(BaseSolrServer source) {
	}
}
