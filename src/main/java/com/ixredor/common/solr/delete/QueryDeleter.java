/*
 * Deletes every document matching a query from one Solr server and commits the deletion. The
 * constructor parses the raw text with QueryParser once, so a bad query raises QueryException at
 * construction and execute reuses the parsed string. Execute issues the delete, checks its status,
 * then commits, turning a nonzero status or an IOException into a SolrServerException.
 */
package com.ixredor.common.solr.delete;

import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.solr.SolrConnection;
import com.ixredor.common.solr.command.ServerCommand;
import com.ixredor.common.r.b.d.b.QueryException;
import com.ixredor.common.r.b.d.b.QueryParser;

import java.io.IOException;

import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ServerCommand that deletes the documents matching a query from a Solr index.
 */
public class QueryDeleter implements ServerCommand {
	private static final Logger logger = LoggerFactory.getLogger(QueryDeleter.class);

	private String query;

	public QueryDeleter(String query) throws QueryException {
		// Parsing here means a malformed query fails before any server is contacted.
		this.query = (new QueryParser(query)).parse();
	}
	
	/**
	 * Deletes items from a Solr server by query.
	 *
	 * @param server BaseSolrServer
	 */
	@Override
	public final void execute(BaseSolrServer server) throws SolrServerException {
		logger.info("Deleting docs from server via query: " + this.query);
		SolrConnection connection = server.getConnection();
		try {
			UpdateResponse response = connection.deleteByQuery(this.query);
			if(response.getStatus() != 0) throw new SolrServerException("Problem deleting docs from server via query: " + this.query);
			// The commit is sent only after the delete returned status 0.
			response = connection.commit();
			if(response.getStatus() != 0) throw new SolrServerException("Problem committing the delete of docs from server via query: " + this.query);
		} catch (IOException e) {
			throw new SolrServerException(e);
		}
	}
}
