/*
 * Keeps one SourceState per server. PagedSearch uses it to ask whether any server still has
 * results, and PagedBatchSource uses it to look up a server's state.
 */
package com.ixredor.common.search.paged;

import com.ixredor.common.solr.BaseSolrServer;

import java.util.ArrayList;
import java.util.List;

public final class SourceStates {
	private List<SourceState> states;

	/**
	 * One state per server, in list order. An empty list makes hasAnyMore return false.
	 */
	public SourceStates (List<BaseSolrServer> servers) {
		this.states = new ArrayList<SourceState>();
		for (BaseSolrServer server : servers) {
			this.states.add(new SourceState(server));
		}
	}
	
	public final boolean hasAnyMore() {
		boolean ret = false;
		
		for (SourceState state : this.states) {
			// One server with more results is enough, so the loop stops at the first one.
			if (state.hasMore()) {
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
	public final SourceState findState (BaseSolrServer source) {
		SourceState state = null;
		for (SourceState s : this.states) {
			// Servers are compared by reference, so an equal but distinct object is not found and
			// null is returned; with duplicate servers the first state wins.
			if (s.getSource() == source) {
				state = s;
				break;
			}
		}
		
		return state;
	}
}
