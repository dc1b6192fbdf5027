/*
 * Search parameters carrying the row count for each batch, plus a page number and page count for
 * progress messages. The config and progress monitor go to the SearchQuery setters.
 */
package com.ixredor.common.search.paged;

import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.solr.search.SearchQuery;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The rows passed in are the value getRows returns, the row count of each batch.
 */
public final class PagedParams extends SearchQuery {
	private long rows = 0l;
	/**
	 * PagedSearch prints these as "pageNum of pageSize" only when both are positive, and otherwise
	 * falls back to the base messages.
	 */
	private int pageNum = 0;
	private int pageSize = 0;
	
	public PagedParams (AuthEntry config, long rows, int pageNum, int pageSize, IProgressMonitor pm) {
		super();
		
		setConfig(config);
		setMonitor(pm);
		
		this.rows = rows;
		this.pageNum = pageNum;
		this.pageSize = pageSize;
	}
	
	public final long getRows() {
		return this.rows;
	}
	
	@SuppressWarnings("unused")
	private void setRows (long rows) {
		this.rows = rows;
	}
	
	public final int getPageNum() {
		return this.pageNum;
	}
	
	public final int getPageSize() {
		return this.pageSize;
	}
}
