/*
 * Runs one cursor-paged batch query against a single server tied to a shared SourceState. Each
 * search sends the query with a fixed sort, that server's current cursor mark and a row limit. It
 * also passes the cursor handler to the server query. Failures go into the shared error list
 * before being rethrown.
 */
package com.ixredor.common.search.paged;

import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.solr.search.ErrorList;
import com.ixredor.common.solr.search.SearchException;
import com.ixredor.common.solr.search.SearchTask;

import lombok.SneakyThrows;

import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageBatch extends SearchTask {
	private static final Logger log = LoggerFactory.getLogger(PageBatch.class);
	
	private SourceState state;
	private long batchSize;
	
	public PageBatch (SourceState state, AuthEntry config, String q, String[] f, long size, ErrorList err) {
		super(state.getSource(), config, q, f, err);
		
		this.state = state;
		
		this.batchSize = size;
	}

	@Override
	@SneakyThrows
	public final SolrDocumentList search() {
		SolrDocumentList ret = null;
		
		ModifiableSolrParams params = new ModifiableSolrParams();
		params.set("q", new String[]{this.query});
		if (this.fields != null)
			params.set("fl", new String[]{joinFields()});
		params.set("df", new String[]{"description"});
		// With Solr cursorMark paging, the position comes from the cursor, and start must stay 0.
		params.set("start", 0);

		// Solr cursor paging needs a sort that includes the unique key; solrid_string breaks ties
		// between equal timestamps.
		params.set("sort", new String[]{"timestamp asc, solrid_string asc"});
		params.set("cursorMark", new String[]{state.getCursor().getCursorMark()});
		params.set("rows", new String[]{Long.toString(this.batchSize)});

		try {
			long stime = System.currentTimeMillis();
			ret = server.query(config, params, state.getCursor());
			
			// size is the row count of this batch, at most batchSize; getNumFound is the total
			// number of matches.
			long numFound = ret.size();
			
			log.debug(new StringBuilder().append("Found batch ").append(numFound).append(" of ").append(ret.getNumFound()).append(" results in ").append(System.currentTimeMillis() - stime).append(" milliseconds.").toString());
		} catch (SearchException e) {
			this.errors.add(e);
			// The error is recorded and then rethrown; @SneakyThrows lets the checked
			// SearchException leave a method that declares none.
			throw e;
		}
		
		return ret;
	}
}
