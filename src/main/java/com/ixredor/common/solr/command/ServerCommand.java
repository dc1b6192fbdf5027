package com.ixredor.common.solr.command;

import com.ixredor.common.solr.BaseSolrServer;

import org.apache.solr.client.solrj.SolrServerException;

/**
 * A command to be executed on a server.
 *
 */
public interface ServerCommand {

	/**
	 * Perform the command.
	 * @param server The server on which to perform the command.
	 * @throws SolrServerException Thrown upon an error.
	 */
	public void execute(BaseSolrServer server) throws SolrServerException;
}
