package com.ixredor.common.solr.command.add;

import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.solr.command.ServerCommand;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A command to add one or more documents to a server.
 *
 */
public class AddDocumentsCommand implements ServerCommand {

	// Initialize logger
	private static final Logger log = LoggerFactory.getLogger(AddDocumentsCommand.class);

	// Initialize variables
	private ArrayList<SolrInputDocument> docs = null;

	/**
	 * Creates an <code>AddDocumentsCommand</code>.
	 * @param docs The docs to be added.
	 */
	public AddDocumentsCommand(ArrayList<SolrInputDocument> docs) {
		this.docs = docs;
	}

	/**
	 * Executes the command.
	 * @param server The server to which to add the docs.
	 * @throws SolrServerException Thrown upon an error.
	 */
	@Override
	public final void execute(BaseSolrServer server) throws SolrServerException {
		// Add docs to server
		try {
			log.debug("Adding docs to server: " + server.getUserIdentity());
			
			// The whole list is sent in one call, so success or failure applies to the batch as a
			// whole.
			server.getConnection().add(docs);
			
			log.debug("Docs added.");
		} catch (IOException e) {
			// The IOException stays as the cause, so CommandRunner can tell host-connect failures
			// apart and abort without trying re-authentication.
			throw new SolrServerException(e);
		}
	}
}
