package com.ixredor.common.solr.search;

import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.solr.BaseSolrServer;

import java.util.concurrent.Callable;

import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.params.CommonParams;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches all documents matching a query from one server in pages, up to an optional row limit.
 * SearchRunner runs it through call().
 */
public class SearchTask implements Callable {
	private static final Logger logger = LoggerFactory.getLogger(SearchTask.class);
	
	/**
	 * Number of rows retrieved per page by the paged search.
	 */
	private static long pageSize = 100000;
	/**
	 * Sent as df, so query terms that name no field search this one.
	 */
	private static String defaultField = "description";
	
	protected BaseSolrServer server;
	protected AuthEntry config;
	protected String query;
	protected String[] fields;
	/**
	 * Zero or negative means no limit, because limitRows then ignores it.
	 */
	private long rowLimit;
	protected ErrorList errors;
	
	public SearchTask(BaseSolrServer server, AuthEntry config, String query, String[] fields, long rowLimit, ErrorList errors) {
		super();
		this.server = server;
		this.config = config;
		this.query = query;
		this.fields = fields;
		this.rowLimit = rowLimit;
		this.errors = errors;
	}

	public SearchTask(BaseSolrServer server, AuthEntry config, String query, String[] fields, ErrorList errors) {
		this(server, config, query, fields, 0, errors);
	}

	/**
	 * Method search.
	 * @return SolrDocumentList
	 */
	public SolrDocumentList search() {
		SolrDocumentList doclist = new SolrDocumentList();
		long numFound = 0L;
		boolean done = false;

		logger.debug("Searching: {}", this.server.getLabel(true));
		logger.debug("Query: {}", this.query);
		long elapsed, startTime = System.currentTimeMillis();
		while(!done) {
			long rows;
			// The total is unknown until the first batch returns, so the first request asks for a
			// full page.
			if(numFound == 0L) {
				rows = this.limitRows(SearchTask.pageSize);
			} else {
				// Later pages ask only for what remains. With numFound 250000 and pageSize 100000,
				// requests are 100000, 100000 and 50000 at starts 0, 100000 and 200000.
				long remaining = this.limitRows(numFound) - doclist.size();
				rows = this.limitRows(Math.min(remaining, SearchTask.pageSize));
			}
			SolrDocumentList results = this.searchBatch(doclist.size(), rows);
			doclist.addAll(results);
			// The total comes from the first batch only.
			if(numFound == 0L) numFound = results.getNumFound();
			// Stops once the documents collected reach the lesser of numFound and rowLimit, or a
			// batch comes back empty. With numFound 0 this stops after one request.
			done = results.isEmpty() || (doclist.size() >= this.limitRows(numFound));
		}
		elapsed = System.currentTimeMillis() - startTime;
		logger.debug("Found " + doclist.size() + " of " + numFound + " results in " + elapsed + " milliseconds.");
		// This reports the server's total rather than the count retrieved, so callers can see
		// truncation.
		doclist.setNumFound(numFound);
		return doclist;
	}
	
	/**
	 * Can't retrieve more rows than originally requested.
	 * @param rows long
	 * @return long
	 */
	private long limitRows(long rows) {
		// With rowLimit 500 and rows 100000 this returns 500. With rowLimit 0, rows is returned
		// unchanged.
		if(this.rowLimit > 0 && this.rowLimit < rows) return this.rowLimit;
		return rows;
	}

	/**
	 * Method searchBatch.
	 * @param start long
	 * @param rows long
	 * @return SolrDocumentList
	 * @throws SearchException
	 */
	private SolrDocumentList searchBatch(long start, long rows) {
		logger.debug("Querying batch with start: " + start + "; numRows: " + rows);
		ModifiableSolrParams params = new ModifiableSolrParams();
		params.set(CommonParams.Q, this.query);
		if(this.fields != null) params.set(CommonParams.FL, this.joinFields());
		params.set(CommonParams.DF, SearchTask.defaultField);
		params.set(CommonParams.START, Long.toString(start));
		params.set(CommonParams.ROWS, Long.toString(rows));
		
		try {
			long elapsed, startTime = System.currentTimeMillis();
			SolrDocumentList batch = this.server.query(this.config, params, null);
			elapsed = System.currentTimeMillis() - startTime;
			logger.debug("Found batch " + batch.size() + " of " + batch.getNumFound() + " results in " + elapsed + " milliseconds.");
			return batch;
		} catch (SearchException se) {
			// The failure is recorded in the shared list before rethrowing, so it is visible even
			// if the future's exception is never read.
			this.errors.add(se);
			// This rethrows the SearchException unchanged. The executor hands it back
			// wrapped in an ExecutionException.
			throw SearchTask.<RuntimeException>sneakyThrow(se);
		}
	}

	/**
	 * Accessor.
	 * @return BaseSolrServer
	 */
	public final BaseSolrServer getServer() {
		return this.server;
	}
	
	/**
	 * Method joinFields.
	 * @return String
	 */
	protected final String joinFields() {
		StringBuilder joined = new StringBuilder();
		boolean first = true;
		// Joins the field names with commas, so {"id","title"} gives "id,title". It is only called
		// when fields is non-null.
		for(String field: this.fields) {
			if(!first) {
				joined.append(",");
			} else {
				first = false;
			}
			joined.append(field);
		}
		return joined.toString();
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.Callable#call()
	 */
	@Override
	public Object call() {
		return this.search();
	}

	/**
	 * Throws the given exception without the compiler requiring it to be declared.
	 * @param t Throwable
	 * @return never returns normally
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// T is inferred as RuntimeException at call sites and the cast is erased, so the original
		// exception propagates as is.
		throw (T) t;
	}
}
