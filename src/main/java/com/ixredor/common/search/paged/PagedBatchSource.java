/*
 * Search runner that builds one PageBatch per server, pairing each server with its entry in the
 * shared SourceStates. Every batch built for a server therefore reads that server's cursor. limit
 * becomes each batch's row count.
 */
package com.ixredor.common.search.paged;

import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.solr.search.SearchRunner;
import com.ixredor.common.solr.search.SearchTask;

import java.util.List;

public final class PagedBatchSource extends SearchRunner {
	private SourceStates states;
	private long limit = 0l;
	
	public PagedBatchSource (SourceStates states, List<BaseSolrServer> servers, AuthEntry config, String q, String[] f, long limit) {
		super(servers, config, q, f);
		
		this.states = states;
		this.limit = limit;
	}
	
	@Override
	protected final SearchTask createTask (BaseSolrServer server) {
		// findState matches servers by reference and returns null for a server that SourceStates
		// was not built with; PageBatch's constructor then fails on state.getSource().
		return new PageBatch(states.findState(server), this.config, this.query, this.fields, this.limit, super.errors);
	}
}
