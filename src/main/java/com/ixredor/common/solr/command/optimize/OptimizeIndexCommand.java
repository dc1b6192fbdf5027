package com.ixredor.common.solr.command.optimize;

import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.solr.command.ServerCommand;

import java.io.IOException;

import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptimizeIndexCommand implements ServerCommand {

	// Initialize logger
	private static final Logger log = LoggerFactory.getLogger(OptimizeIndexCommand.class);

	/**
	 * Creates an <code>OptimizeIndexCommand</code>.
	 */
	public OptimizeIndexCommand() {}

	/**
	 * Executes the optimize command.
	 * @param server The server to which to optimize the index.
	 * @throws SolrServerException Thrown upon an error.
	 */
	@Override
	public final void execute(BaseSolrServer server) throws SolrServerException {

		log.info("Optimizing solr index on server: " + server.getIdentity());

		try {
			UpdateResponse ur = server.getConnection().optimize();

			// A non-zero status counts as a failure even though no exception was thrown.
			if(ur.getStatus() != 0) {
				throw new SolrServerException("Problem optimizing index on server: " + server.getIdentity());
			}

			log.info("Done optimizing solr index on server: " + server.getIdentity());
		} catch (IOException e) {
			// Wrapped so callers only ever see SolrServerException from this command.
			throw new SolrServerException(e);
		}
	}
}
