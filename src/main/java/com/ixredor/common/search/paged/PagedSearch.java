/*
 * Search over the inherited servers that pages results with one cursor per server. The constructor
 * builds SourceStates from the server list. search copies the stored query, fields and dates into
 * the PagedParams before delegating to the base search. createRunner then hands the shared states
 * to a PagedBatchSource. Every overridden SearchQuery hook requires a PagedParams and throws
 * SearchException otherwise.
 */
package com.ixredor.common.search.paged;

import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.solr.search.Search;
import com.ixredor.common.solr.search.SearchException;
import com.ixredor.common.solr.search.SearchQuery;
import com.ixredor.common.solr.search.SearchRunner;
import com.ixredor.common.sets.MetricsSet;

import java.util.Calendar;

public final class PagedSearch extends Search {
	private String query = "";
	private String[] fields = null;
	private Calendar fromDate = null;
	private Calendar toDate = null;
	
	private SourceStates states = null;
	private long numFound = 0l;
	
	public PagedSearch (String q, String[] f, Calendar fr, Calendar to) {
		super();
		
		this.query = q;
		this.fields = f;
		this.fromDate = fr;
		this.toDate = to;
		
		// States are built from the servers list as it stands after super(); a server missing from
		// it at this point has no state.
		this.states = new SourceStates(servers);
	}
	
	private PagedSearch (String q) {
		this(q, null);
	}
	
	private PagedSearch (String q, String[] f) {
		this(q, null, null, null);
	}
	
	public PagedSearch (PagedSearch base) {
		// The copy takes the query, fields and dates but builds new SourceStates, so its cursors
		// start fresh rather than sharing the original's positions.
		this(base.query, base.fields, base.fromDate, base.toDate);
	}
	
	private PagedSearch (BaseSolrServer server, String q, String[] f, Calendar fr, Calendar to) {
		super(server);
		
		this.query = q;
		this.fields = f;
		this.fromDate = null;
		this.toDate = null;
		
		this.states = new SourceStates(servers);
	}
	
	private PagedSearch (BaseSolrServer server, String q, String[] f) {
		this(server, q, null, null, null);
	}
	
	private PagedSearch (BaseSolrServer server, String q) {
		this(server, q, null);
	}
	
	public final boolean hasMore() {
		if (isCancelled()) {
			return false;
		}
		
		// The result is false after cancellation, and otherwise true if any server's cursor
		// reports more.
		return states.hasAnyMore();
	}
	
	public final MetricsSet search (PagedParams params) {
		// The stored values overwrite whatever the caller set on these params fields.
		params.setQuery(query);
		params.setFields(fields);
		params.setStartDate(fromDate);
		params.setEndDate(toDate);
		
		MetricsSet ret = super.search(params);
		
		// numFound is replaced on each call with the count from the latest result.
		numFound = ret.getNumberFound();
		
		return ret;
	}
	
	@Override
	protected final String getSearchMessage (SearchQuery params) throws SearchException {
		PagedParams pagParams = toPagedParams(params);
		// Page 2 with size 5 gives "Searching (2 of 5): " followed by the query; a zero or
		// negative value uses the base message.
		if (pagParams.getPageNum() > 0 && pagParams.getPageSize() > 0) {
			return new StringBuilder("Searching (").append(pagParams.getPageNum()).append(" of ").append(pagParams.getPageSize()).append("): ").append(params.getQuery()).toString();
		}
		
		return super.getSearchMessage(params);
	}
	
	@Override
	protected final String getParsingMessage (SearchQuery params) throws SearchException {
		PagedParams pagParams = toPagedParams(params);
		if (pagParams.getPageNum() > 0 && pagParams.getPageSize() > 0) {
			return new StringBuilder("Parsing Results (").append(pagParams.getPageNum()).append(" of ").append(pagParams.getPageSize()).append("): ").append(params.getQuery()).toString();
		}
		
		return super.getParsingMessage(params);
	}
	
	@Override
	protected final SearchRunner createRunner (SearchQuery params) throws SearchException {
		PagedParams paged = toPagedParams(params);
		
		// toSolrString supplies the query text the batches send, and getRows sets each batch's row
		// limit.
		return new PagedBatchSource(this.states, servers, paged.getConfig(), paged.toSolrString(), paged.getFields(), paged.getRows());
	}
	
	public final long getNumFound() {
		return this.numFound;
	}
	
	private static PagedParams toPagedParams (SearchQuery params) throws SearchException {
		PagedParams pagParams;
		// A null params also fails instanceof and throws here.
		if (!(params instanceof PagedParams)) {			
			throw new SearchException("Unexpected params to paged search.");
		} else {
			pagParams = (PagedParams)params;
		}
		
		return pagParams;
	}
}
