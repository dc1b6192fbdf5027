package com.ixredor.common.solr.search;

import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.r.b.d.b.DateRange;
import com.ixredor.common.r.b.d.b.QueryException;
import com.ixredor.common.r.b.d.b.QueryParser;

import java.util.Calendar;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds a user query plus optional date bounds and converts them to Solr query syntax.
 */
public class SearchQuery {
	private static final Logger logger = LoggerFactory.getLogger(SearchQuery.class);
	private AuthEntry config;
	private String query;
	private String[] fields;
	private long rows;
	private Calendar startDate;
	private Calendar endDate;
	private IProgressMonitor monitor;

	///////////////////////////////////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor SearchQuery.
	 */
	public SearchQuery() {}

	/**
	 * Constructor SearchQuery.
	 */
	public SearchQuery(AuthEntry config, String query, String fields[], long rows, Calendar startDate, Calendar endDate, IProgressMonitor monitor) {
		super();
		this.config = config;
		this.query = query;
		this.fields = fields;
		this.rows = rows;
		this.startDate = startDate;
		this.endDate = endDate;
		this.monitor = monitor;
	}

	/**
	 * Constructor SearchQuery.
	 */
	public SearchQuery(AuthEntry config, String fields[], String query, Calendar startDate, Calendar endDate, IProgressMonitor monitor) {
		// Takes fields before query, unlike the other constructors, and sets rows to 0.
		this(config, query, fields, 0L, startDate, endDate, monitor);
	}

	/**
	 * Constructor SearchQuery.
	 */
	public SearchQuery(AuthEntry config, String query, String fields[], long rows) {
		this(config, query, fields, rows, null, null, null);
	}

	/**
	 * This accessor defaults to an NullProgressMonitor.
	 *
	 * @return the monitor
	 */
	public final IProgressMonitor getMonitor() {
		// Created on first use and kept, so later calls return the same monitor and never null.
		if(this.monitor == null) this.monitor = new NullProgressMonitor();
		return this.monitor;
	}

	/**
	 * @param monitor the monitor to set
	 */
	public final void setMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	/**
	 * Accessor
	 *
	 * @return the config
	 */
	public final AuthEntry getConfig() {
		return config;
	}

	/**
	 * @param config the config to set
	 */
	public final void setConfig(AuthEntry config) {
		this.config = config;
	}

	/**
	 * Accessor
	 *
	 * @return String
	 */
	public final String getQuery() {
		return this.query;
	}

	/**
	 * @param query the query to set.
	 */
	public final void setQuery(String query) {
		this.query = query;
	}

	/**
	 * Accessor
	 *
	 * @return the fields
	 */
	public final String[] getFields() {
		return fields;
	}

	/**
	 * @param fields the fields to set
	 */
	public final void setFields(String[] fields) {
		this.fields = fields;
	}

	/**
	 * Accessor
	 *
	 * @return the rows
	 */
	public long getRows() {
		return rows;
	}

	/**
	 * @param rows the rows to set
	 */
	@SuppressWarnings("unused")
	private void setRows(long rows) {
		this.rows = rows;
	}

	/**
	 * Accessor
	 *
	 * @return the startDate
	 */
	@SuppressWarnings("unused")
	private Calendar getStartDate() {
		return startDate;
	}

	/**
	 * @param startDate the startDate to set
	 */
	public final void setStartDate(Calendar startDate) {
		this.startDate = startDate;
	}

	/**
	 * Accessor
	 *
	 * @return the endDate
	 */
	@SuppressWarnings("unused")
	private Calendar getEndDate() {
		return endDate;
	}

	/**
	 * @param endDate the endDate to set
	 */
	public final void setEndDate(Calendar endDate) {
		this.endDate = endDate;
	}

	/**
	 * Converts the search query to query syntax compatible with Solr and lucene.
	 * Also adds in optional constraints like timestamp restriction.
	 * @return String
	 * @throws SearchException
	 */
	public final String toSolrString() {
		logger.debug("Raw Query Text: " + this.query);
		String queryText = this.query;
		QueryParser parser = new QueryParser(queryText);
		try {
			// A parse failure leaves as a SearchException even though the method declares
			// none, so catching Exception is what handles it.
			queryText = parser.parse();
		} catch(QueryException e) {
			throw SearchQuery.<RuntimeException>sneakyThrow(new SearchException("Problem interpreting query: " + this.query, e));
		}
		logger.debug("Solrized Query Text: " + queryText);
		
		// Either bound may be null. The parentheses keep the query's own ORs grouped, so "a OR b"
		// becomes "(a OR b) AND range".
		if(this.startDate != null || this.endDate != null) {
			DateRange range = new DateRange(this.startDate, this.endDate);
			queryText = "(" + queryText + ") AND " + range.toRangeString(true);
		}
		logger.debug("Query Text after Optional Timestamps: " + queryText);

		// The audit range is added on top of the caller's dates, so both must hold. It applies to
		// every query while AuditState is active.
		AuditState audit = AuditState.getInstance();
		if(audit.isActive()) {
			DateRange range = new DateRange(audit.getStart(), audit.getEnd());
			queryText = "(" + queryText + ") AND " + range.toRangeString(true);
			logger.debug("Query Text after Audit Timestamps: " + queryText);
		}
		
		return queryText;
	}

	/**
	 * Throws the given exception without the compiler requiring it to be declared.
	 * @param t Throwable
	 * @return never returns normally
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
