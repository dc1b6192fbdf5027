package com.ixredor.common.solr.search;

import com.ixredor.common.solr.BaseSolrServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.solr.common.SolrDocumentList;

/**
 * Per-server results of one search, kept in insertion order so merged documents follow the order
 * servers were added.
 */
public final class SearchResults {
	private LinkedHashMap<BaseSolrServer,SolrDocumentList> resultsByServer;
	private boolean finished = false;
	private SolrDocumentList merged = null;
	
	/**
	 * Constructor
	 */
	public SearchResults() {
		this.resultsByServer = new LinkedHashMap<BaseSolrServer,SolrDocumentList>();
	}
	
	/**
	 * Method addResults.
	 * @param server The source server for these results.
	 * @param results SolrDocumentList
	 */
	public final void addResults(BaseSolrServer server, SolrDocumentList results) {
		// Adding again for a server already present replaces its list and keeps its position.
		this.resultsByServer.put(server, results);
	}
	
	/**
	 * Method finish.
	 */
	public final void finish() {
		this.finished = true;
	}
	
	/**
	 * Method getServers.
	 * Returns the BaseSolrServers associated with this search.
	 * @return List<BaseSolrServer>
	 */
	public final List<BaseSolrServer> getServers() {
		List<BaseSolrServer> servers = new ArrayList<BaseSolrServer>();
		for(BaseSolrServer server: this.resultsByServer.keySet()) {
			servers.add(server);
		}
		return servers;
	}
	
	/**
	 * Method getResults.
	 * @param server The source server with which to retrieve search results from.
	 * @return SolrDocumentList
	 */
	public final SolrDocumentList getResults(BaseSolrServer server) {
		// Returns null for a server with no results.
		return this.resultsByServer.get(server);
	}

	/**
	 * Method mergeResults.
	 * Merge the results map into one SolrDocumentList.
	 * @return SolrDocumentList
	 */
	public final SolrDocumentList mergeResults() {
		// The merge is cached only after finish(). Before that it is rebuilt on each call so newly
		// added results appear, but results added after a cached merge do not.
		if(!this.finished || this.merged == null) {
			this.merged = new SolrDocumentList();
			long aggregateFound = 0;
			for(BaseSolrServer key: this.resultsByServer.keySet()) {
				SolrDocumentList docs = this.resultsByServer.get(key);
				this.merged.addAll(docs);
				// The total found is the sum of each server's numFound. With 300 and 200 found and
				// a row limit of 100, getTotalFound is 500 and getTotalSize is 200.
				aggregateFound += docs.getNumFound();
			}
			this.merged.setNumFound(aggregateFound);
		}
		return merged;
	}

	/**
	 * Method getTotalFound.
	 * @return long - The total number of documents found.
	 */
	public final long getTotalFound() {
		return this.mergeResults().getNumFound();
	}
	
	/**
	 * Method getTotalSize.
	 * @return long - The total number of results actually returned (due to potential row pagination).
	 */
	public final long getTotalSize() {
		return this.mergeResults().size();
	}
}
