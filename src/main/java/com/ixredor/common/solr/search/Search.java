package com.ixredor.common.solr.search;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.solr.ServerRegistry;
import com.ixredor.common.solr.command.search.SearchCanceledException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a query on a list of servers in parallel and turns the documents found into a MetricsSet.
 * Without a server given, the servers are those the registry offers from its read groups.
 */
public class Search {
	private static final Logger logger = LoggerFactory.getLogger(Search.class);

	/**
	 * How often a running search looks at its monitor for a cancel.
	 */
	private static final long POLL_MILLIS = 100;

	/**
	 * Fields every stored item carries besides its own tags.
	 */
	public enum Field {
		timestamp,
		solrid_string
	}

	protected List<BaseSolrServer> servers;
	private volatile boolean cancelled = false;

	/**
	 * Searches the first server that is up in each read group of the registry.
	 */
	public Search() {
		this.servers = new ArrayList<BaseSolrServer>(ServerRegistry.getInstance().getServersFromGroups(true));
	}

	/**
	 * Searches the one server given.
	 */
	public Search(BaseSolrServer server) {
		this.servers = new ArrayList<BaseSolrServer>();
		this.servers.add(server);
	}

	/**
	 * Same as search.
	 */
	public MetricsSet execute(SearchQuery query) throws SearchException {
		return search(query);
	}

	/**
	 * Runs the query on every server and returns the items found, each carrying its solr id,
	 * server and timestamp. The set's numberFound is the total the servers report.
	 * @throws SearchException the first error any server gave
	 * @throws SearchCanceledException when the query's monitor is cancelled
	 */
	public MetricsSet search(SearchQuery query) throws SearchException {
		IProgressMonitor monitor = query.getMonitor();
		monitor.beginTask(getSearchMessage(query), IProgressMonitor.UNKNOWN);
		try {
			final SearchRunner runner = createRunner(query);
			Thread thread = new Thread(runner, "search");
			thread.start();
			while (thread.isAlive()) {
				if (monitor.isCanceled()) {
					this.cancelled = true;
					runner.cancel();
					throw new SearchCanceledException("Search cancelled: " + query.getQuery());
				}
				try {
					thread.join(POLL_MILLIS);
				} catch (InterruptedException e) {
					runner.cancel();
					throw new SearchException("Search interrupted.", e);
				}
			}
			if (runner.hasErrors()) {
				throw runner.getFirstError();
			}

			monitor.subTask(getParsingMessage(query));
			MetricsSet set = new MetricsSet();
			SearchResults results = runner.getResults();
			if (results == null) {
				set.setNumberFound(0);
				return set;
			}
			for (BaseSolrServer server : results.getServers()) {
				SolrDocumentList docs = results.getResults(server);
				for (SolrDocument doc : docs) {
					set.add(toItem(set, doc, server));
				}
			}
			set.setNumberFound(results.getTotalFound());
			return set;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Tags keep their names without the type suffix; the solr id and timestamp go to the item's
	 * metadata.
	 */
	private static Item toItem(MetricsSet set, SolrDocument doc, BaseSolrServer server) {
		Item item = new Item();
		String solrId = null;
		for (Map.Entry<String, Object> field : doc.entrySet()) {
			String name = field.getKey();
			Object value = field.getValue();
			if (name.equals(Field.timestamp.name())) {
				if (value instanceof Date) {
					item.setMetaDataTimestamp((Date) value);
				}
			} else if (name.equals(Field.solrid_string.name())) {
				solrId = value.toString();
			} else {
				set.putToItem(name, value, item);
			}
		}
		item.setMetaData(solrId, server);
		return item;
	}

	/**
	 * @return true once a search was cancelled through its monitor
	 */
	public boolean isCancelled() {
		return this.cancelled;
	}

	protected String getSearchMessage(SearchQuery params) throws SearchException {
		return "Searching: " + params.getQuery();
	}

	protected String getParsingMessage(SearchQuery params) throws SearchException {
		return "Parsing Results: " + params.getQuery();
	}

	protected SearchRunner createRunner(SearchQuery params) throws SearchException {
		return new SearchRunner(this.servers, params.getConfig(), params.toSolrString(), params.getFields(), params.getRows());
	}
}
