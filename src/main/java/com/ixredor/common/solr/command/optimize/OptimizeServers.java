package com.ixredor.common.solr.command.optimize;

import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.solr.BaseSolrServer;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs an optimize of all of the provided servers.
 *
 */
public class OptimizeServers {

	// Initialize logger
	private static final Logger log = LoggerFactory.getLogger(OptimizeServers.class);

	// Initialize variables
	private AuthEntry settings = null;
	private List<? extends BaseSolrServer> servers = null;

	/**
	 * Creates an <code>OptimizeServers</code>.
	 * @param settings The settings to use.
	 * @param servers The servers to optimize.
	 */
	public OptimizeServers(AuthEntry settings, List<? extends BaseSolrServer> servers) {
		this.settings = settings;
		// The caller's list is stored as given, so changes made to it before optimizeAll are
		// picked up.
		this.servers = servers;	
	}

	/**
	 * Optimizes all servers.
	 */
	public final void optimizeAll() {
		
		// Loop only over the provided servers
		for (BaseSolrServer server : servers) {
			
			// Servers are optimized one after another on this thread, in list order, each with the
			// same settings.
			log.info("Optimizing server: " + server.getIdentity());
			
			// Actually optimize the server
			server.optimize(settings);
		}
	}
}
