/*
 * Pairs one server with its own CursorHandler, created in the constructor. hasMore reports whether
 * that cursor has more results. PageBatch reads the cursor mark from it for each batch.
 */
package com.ixredor.common.search.paged;

import com.ixredor.common.solr.BaseSolrServer;

public final class SourceState {
	private BaseSolrServer source = null;
	private CursorHandler cursor = null;
	
	public SourceState (BaseSolrServer source) {
		this.source = source;
		this.cursor = new CursorHandler();
	}
	
	public final CursorHandler getCursor() {
		return this.cursor;
	}
	
	public final BaseSolrServer getSource() {
		return this.source;
	}
	
	public final boolean hasMore() {
		return this.cursor.hasMore();
	}
}
