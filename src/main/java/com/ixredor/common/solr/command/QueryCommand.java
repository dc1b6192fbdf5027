package com.ixredor.common.solr.command;

import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.search.paged.CursorHandler;

import java.io.IOException;

import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A query to be executed on a server.
 *
 */
public class QueryCommand implements ServerCommand {

	// Initialize logger
	private static final Logger log = LoggerFactory.getLogger(QueryCommand.class);

	// Initialize variables
	private ModifiableSolrParams params;
	private CursorHandler cursorHandler = null;
	private SolrDocumentList results = null;

	/**
	 * Creates a <code>QueryCommand</code>.
	 * @param params The search parameters.
	 */
	public QueryCommand(ModifiableSolrParams params) {
		this(params, null);
	}

	/**
	 * Creates a <code>QueryCommand</code>.
	 * @param params The search parameters.
	 * @param cursorHandler Provides the cursor to use in a paged search.
	 */
	public QueryCommand(ModifiableSolrParams params, CursorHandler cursorHandler) {
		this.params = params;
		this.cursorHandler = cursorHandler;
	}

	/**
	 * Perform the command.
	 * @param server The server on which to perform the command.
	 * @throws SolrServerException Thrown upon an error.
	 */
	@Override
	public final void execute(BaseSolrServer server) throws SolrServerException {
		
		// Cleared first, so a failed run never leaves behind results from an earlier execute.
		// CommandRunner may call execute several times.
		results = null;

		// Execute the query
		QueryResponse qr = null;
		try {
			log.debug("Issuing query with params: " + params.toString());
			
            qr = server.getConnection().query(params);
        } catch (IOException e) {
        	log.debug("IOException; Problem issuing query.", e);
        	
        	// Wrapped so CommandRunner aborts on it. If the IOException is a host-connect failure,
        	// the runner reports it as a connection problem.
        	throw new SolrServerException("Problem issuing query.", e);
        }

		if (qr != null) {
			log.debug("Got response.");
			
			// Check that this server supports the cursor-based paging we want to use
			if (cursorHandler != null) {
				// A null next cursor mark means the response carries no cursor, so paging cannot
				// go on; this fails instead of returning a single page.
				if (qr.getNextCursorMark() == null) {
					log.debug("Search not supported.");
          throw new SolrServerException("This search is not supported by the server " +
              server.getIdentity() + ". Server is missing cursor support.");
				} else {
					// Good to continue with paging
					cursorHandler.setCursorMark(qr.getNextCursorMark());
				}
			}
		
			// Grab the results
			results = qr.getResults();
		} else {
			log.debug("No response");
		}
	}

	/**
	 * Gets the results of this query.
	 * @return The query results.
	 */
	public final SolrDocumentList getResults() {
		// Never returns null. An empty list is returned when no response came back or execute has
		// not run.
		SolrDocumentList results;
		if (this.results != null) {
			results = this.results;
		} else {
			results = new SolrDocumentList();
		}
		return results;
	}
}
