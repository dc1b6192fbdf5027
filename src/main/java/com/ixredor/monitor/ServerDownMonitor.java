/*
 * Polls a Solr index for server-down events and logs each new one as an error, using
 * DownStateTracker to remember where the last run stopped. processFiles skips the run during
 * scheduled maintenance; otherwise it loads the tracker, builds a query from the stored timestamp
 * and ids, runs it, logs the hits and saves the newest timestamp back. The tracker is the only
 * state carried between runs, and it is re-read from its file at the start of each run.
 */
package com.ixredor.monitor;

import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.maintenance.MaintenanceException;
import com.ixredor.common.maintenance.ScheduledMaintenanceMarker;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.solr.ServerRegistry;
import com.ixredor.common.solr.ServerState;
import com.ixredor.common.solr.command.optimize.downstate.ServerStateEvent;
import com.ixredor.common.solr.search.Search;
import com.ixredor.common.solr.search.SearchQuery;
import com.ixredor.common.r.b.d.b.DateConverter;
import com.ixredor.common.config2.ServerEntry;
import com.ixredor.ingest.ProcessingException;
import com.ixredor.jobs.BroadcastingJobRunner;

import java.util.ArrayList;
import java.util.Date;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitor which queries an index for server-down-events, and writes them
 * to the log if found.
 * 
 */
public class ServerDownMonitor extends BroadcastingJobRunner	{

	private static final Logger logger = LoggerFactory
			.getLogger(ServerDownMonitor.class);

	private DownStateTracker tracker;
	
	public ServerDownMonitor() throws ProcessingException {
		super();
		this.tracker = new DownStateTracker();
	}

	@Override
	protected final boolean processFiles() throws MaintenanceException {

		// Skip the run while the maintenance marker file exists.
		final ScheduledMaintenanceMarker maintenanceMarker = 
				ScheduledMaintenanceMarker.getInstance();
		// While the maintenance marker file exists, the run returns before loading the tracker or
		// querying, so stored state is left as it was.
		if (maintenanceMarker.getFile().exists()) {
			// Server is down, for maintenance. Clean exit.
			logger.info("Aborting monitor run: server is down for maintenance.");
			return false;
		}
		
		tracker.loadFromFile();
		
		// Build the query by date and by ID list (to eliminate duplicates).
		// First, are there any previous records?
		DateConverter startDate = null;
		Date timestamp = tracker.getTimestamp();
		if (timestamp != null) {
			startDate = new DateConverter(tracker.getTimestamp());
		}
		StringBuilder query = new StringBuilder();
		query.append("trovomon_source");
		query.append(":");
		query.append("mw");
		query.append(" AND ");
		query.append("trovomon_subtype");
		query.append(":");
		query.append("server-state");
		query.append(" AND ");
		query.append("trovomon_state");
		query.append(":");
		query.append(ServerState.ErrorCategory.DOWN);
		// The timestamp range is inclusive, so events at the stored timestamp would come back
		// again; the solrid exclusions below drop them, e.g. stored T with ids a,b adds
		// "timestamp:["T" TO *] AND !solrid:a AND !solrid:b".
		if (startDate!=null) {
			query.append(" AND timestamp:[\"");
			query.append(startDate.toString());
			query.append("\" TO *]");
		}
		ArrayList<String> solrIds = tracker.getSolrIds();
		if (solrIds.size() > 0) {
			for (String solrId : solrIds) {
				query.append(" AND ");
				query.append("!solrid:"+solrId);
			}
		}
		MetricsSet records = queryDownServers(query.toString());
		if (records!=null && records.size() > 0) {
			logDownServers(records);
		}
		// Called even when nothing was found; save then returns early and keeps the previous
		// timestamp and ids.
		tracker.save(records);

		// Returns false on this path as well as on the maintenance path.
		return false;
	}
	
	/**
	 * Builds the same query string as processFiles from the tracker's stored state and returns it
	 * without running it.
	 */
	private String saveProcessedFiles() {

		tracker.loadFromFile();
		
		// Build the query by date and by ID list (to eliminate duplicates).
		// First, are there any previous records?
		DateConverter startDate = null;
		Date timestamp = tracker.getTimestamp();
		if (timestamp != null) {
			startDate = new DateConverter(tracker.getTimestamp());
		}
		StringBuilder query = new StringBuilder();
		query.append("trovomon_source");
		query.append(":");
		query.append("mw");
		query.append(" AND ");
		query.append("trovomon_subtype");
		query.append(":");
		query.append("server-state");
		query.append(" AND ");
		query.append("trovomon_state");
		query.append(":");
		query.append(ServerState.ErrorCategory.DOWN);
		if (startDate!=null) {
			query.append(" AND timestamp:[\"");
			query.append(startDate.toString());
			query.append("\" TO *]");
		}
		ArrayList<String> solrIds = tracker.getSolrIds();
		if (solrIds.size() > 0) {
			for (String solrId : solrIds) {
				query.append(" AND ");
				query.append("!solrid:"+solrId);
			}
		}
		return query.toString();
	}

	@SneakyThrows
	private MetricsSet queryDownServers(String query) {
		try {
			// The server comes from configuration; a missing entry fails here, and that exception,
			// like any other in this block, is rethrown wrapped with the query text.
			ServerEntry server = DateConverter.getConfiguredServer();
			if (server==null) throw new ProcessingException("No server configured. Can't query.");
			final BaseSolrServer solrServer = 
					ServerRegistry.getInstance().addServer(server, true, true);
			AuthEntry auth = new AuthEntry(
					solrServer.getConfig(), 
					server.getUser(), server.getPassword());

			Search search = new Search(solrServer);
			MetricsSet records = search.execute(
					new SearchQuery(auth,query,null,0L));
			return records;
		} catch (Exception ex) {
			throw new ProcessingException(
					"Problem querying server: "+query, ex);
		}
	}
	
	/**
	 * Writes one error entry per item: for server s1 the first line is "Server s1 is down." and
	 * the event text follows.
	 */
	private static void logDownServers(MetricsSet records) {
		for (Item item : records) {
			ServerStateEvent event = new ServerStateEvent(item);
			StringBuilder str = new StringBuilder();
			str.append("Server ");
			str.append(event.getString("trovomon_server"));
			str.append(" is down.");
			str.append("\n\t");
			// Every line of the event text is prefixed with a tab, so the whole event reads as one
			// indented block under its heading line.
			str.append(event.toString().replaceAll("\n", "\n\t"));
			logger.error(str.toString());
		}
	}

}
