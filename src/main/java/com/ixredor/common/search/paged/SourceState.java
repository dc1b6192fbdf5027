package com.ixredor.common.search.paged;

import com.ixredor.common.solr.BaseSolrServer;

/**
 * Pairs one server with its own cursor handler, created once per state.
 */
public final class SourceState {
	private BaseSolrServer source = null;
	private CursorHandler states = null;
	
	public SourceState (BaseSolrServer source) {
		this.source = source;
		this.states = new CursorHandler();
	}
	
	public final CursorHandler getStates() {
		return this.states;
	}
	
	public final BaseSolrServer getSource() {
		return this.source;
	}
	
	public final boolean hasMore() {
		return this.states.hasMore();
	}
}
