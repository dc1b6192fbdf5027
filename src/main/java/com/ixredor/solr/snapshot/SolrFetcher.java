/*
 * Runs one Solr query described by a job Descriptor and returns the result as a MetricsSet. fetch
 * registers the server URL with the shared ServerRegistry and builds credentials from it. It then
 * builds a SearchQuery from the descriptor's settings and executes it. When timestamps are
 * requested, it adds the timestamp field to the requested columns and calls putTimestamp on every
 * returned item. Failures during lookup or query are rethrown as SolrFetchException through
 * SneakyThrows.
 */
package com.ixredor.solr.snapshot;

import com.ixredor.jobs.Descriptor;
import com.ixredor.jobs.Settings;
import com.ixredor.common.config2.ServerEntry;
import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.solr.ServerRegistry;
import com.ixredor.common.solr.search.Search;
import com.ixredor.common.solr.search.SearchQuery;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;

import java.util.Iterator;

import lombok.SneakyThrows;

public final class SolrFetcher {

	private Descriptor source;
	
	public SolrFetcher(Descriptor s) {
		this.source = s;
	}
	
	@SneakyThrows
	public final MetricsSet fetch(boolean updateTimestamps) {
		
		MetricsSet metrics = null;
		try {
			
			ServerEntry se = this.source.getType();
			
			BaseSolrServer solrServer = ServerRegistry.getInstance().addServer(
				se.getUrl());
			
			AuthEntry auth = new AuthEntry(solrServer.getConfig(), se.getUser(),
				se.getPassword());
			
			Settings s = this.source.getSettings();
			
			String[] columns = s.getValues();
			
			// The timestamp column is added only when explicit columns are given; a null or empty
			// column list is passed through unchanged.
			if (updateTimestamps && columns != null && columns.length > 0) {
				columns = withTimestampColumn(columns);
			}
			
			// When no timeout is set, 0L is passed.
			SearchQuery sq = new SearchQuery(auth, s.getKey(), columns,
				s.hasTimeout() ? s.getTimeout() : 0L);
			
			Search search = new Search(solrServer);
			metrics = search.execute(sq);
			
		} catch (Exception e) {
			throw new SolrFetchException("Problem fetching from solr.", e);
		}
		
		// This runs outside the try block, so exceptions here are not wrapped in
		// SolrFetchException.
		if (updateTimestamps) {
			Iterator<Item> iter = metrics.iterator();
			while (iter.hasNext()) {
				Item item = iter.next();
				item.putTimestamp();
			}
		}
		
		return metrics;
	}
	
	/**
	 * @see #fetch(boolean)
	 */
	public final MetricsSet fetchDefault() {
		return this.fetch(false);
	}

	/**
	 * Matching is case-insensitive. ["id","TIMESTAMP"] comes back as the same array, while
	 * ["id","price"] becomes a new array ["id","price","timestamp"].
	 */
	private static String[] withTimestampColumn(String[] columns) {
		
		String[] revisedColumns = columns;
		
		boolean found = false;
		String timeStampColumn = Search.Field.timestamp.name();
		
		for (String c : columns) {
			found = c.equalsIgnoreCase(timeStampColumn);
			if (found) {
				break;
			}
		}
		
		if (!found) {
			
			revisedColumns = new String[columns.length + 1];
			for (int i = 0; i < columns.length; i++) {
				revisedColumns[i] = columns[i];
			}
			revisedColumns[revisedColumns.length - 1] = timeStampColumn;
		}
		
		return revisedColumns;
	}
	
}
