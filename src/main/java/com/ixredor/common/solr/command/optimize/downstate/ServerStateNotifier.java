package com.ixredor.common.solr.command.optimize.downstate;

import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.endpoint.DomainCredentials;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.ServerRegistry;
import com.ixredor.common.solr.ServerState;
import com.ixredor.common.solr.search.Search;
import com.ixredor.common.solr.search.SearchQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Notifies registered listeners of the states of the servers they manage.
 *
 */
public class ServerStateNotifier {

	// Initialize logger
	private static final Logger log = LoggerFactory.getLogger(ServerStateNotifier.class);
	
	// Initialize local variables
	private HashMap<ManagedSolrServer, MetricsSet> stateByServer = null;
	/**
	 * When null, each server's own credentials are used for its down-state query.
	 */
	private AuthEntry settings = null;

	/**
	 * Creates a <code>ServerStateNotifier</code>
	 */
	public ServerStateNotifier() {
		this(null);
	}

	/**
	 * Creates a <code>ServerStateNotifier</code>.
	 * @param settings The settings to use.
	 */
	public ServerStateNotifier(AuthEntry settings) {
		// Initialize variables
		stateByServer = new HashMap<ManagedSolrServer, MetricsSet>();
		
		// Save variables
		this.settings = settings;
	}
	
	/**
	 * Checks all known servers for state notifications. If warranted, will
	 * notify the appropriate listeners that their server was reported down.
	 * @throws StateNotifierException Thrown upon an error.
	 */
	public final void checkServerStates() throws StateNotifierException {

		// Get the server registry with which managed servers register 
		// any errors
		ServerRegistry listeners = ServerRegistry.getInstance();
		
		// Get all servers
		LinkedHashSet<ManagedSolrServer> servers = listeners.getAllGroupServers();
		
		// Get the state notifications for each server
		HashMap<ManagedSolrServer, Exception> errorByServer = new HashMap<ManagedSolrServer, Exception>();
		for (ManagedSolrServer server : servers) {

			// Get the state notifications for this server
			try {				
				// Entries from earlier calls are never cleared. A server whose query fails this
				// time keeps its previous events for hasDownEvent.
				stateByServer.put(server, notifyDown(server));
				
			} catch (Exception e) {
				// The failure is collected, not thrown, so the remaining servers are still
				// queried. It is reported in the second pass.
				log.warn("Problem getting state notifications from server: " + server, e);
				
				// Save the error
				errorByServer.put(server, e);
			}
		}
		
		// The second pass runs only after every query has finished, because hasDownEvent reads
		// events fetched from other servers.
		try {
			for (ManagedSolrServer server : servers) {
				
				// Order per server: a down report from a related server wins, then a failed
				// notification query, and only then is an old error cleared.
				boolean recordedError = false;
				
				/*
				 * Check whether any related server has reported this server down.
				 */
				
				// Get all related servers.
				ArrayList<ManagedSolrServer> servers4Notification = listeners.findGroupPeers(
						server, true, false);
				
				// Check for a state notification from each of the related servers
				for (ManagedSolrServer serverToBeNotified : servers4Notification) {
					
					// Check whether this server has been reported down by this notifying server
					if (hasDownEvent(server, serverToBeNotified)) {
						// Mark this server as down
						listeners.markServerDown(server, null, false);

						// The loop goes on through the remaining related servers, so markServerDown
						// may be called more than once for the same server.
						recordedError = true;
					}
				}
				
					
				// Did we not already have an error?
				if (!recordedError) {
										
					// No. Did we get an error while trying to read the notifications?
					if (errorByServer.containsKey(server)) {
						// Yes. Mark this server as having had an error when
						// trying to get its notifications.
						listeners.markServerDown(server, errorByServer.get(server));
						
						recordedError = true;
					} else if (server.hasError()) {	
						// No. Does this server have an error?
						// Yes. Mark this server as recovered.
						listeners.markServerUp(server, false);

						recordedError = true;
					}
				}	// if							
			}	// for
		} catch (Exception e) {
			// Wrap this exception
			throw new StateNotifierException("Problem checking server states.", e);
		}
	}

	/**
	 * Requests any notifications of server being down from the server's
	 * respective collection.
	 * @param server The server from which to request state notifications.
	 * @return The state notifications received from the server's collection.
	 */
	private MetricsSet notifyDown(ManagedSolrServer server) {
		
		log.debug("Getting down state notifications for server: " + server.getUserIdentity());
		
		// Create the query to issue
		
		// Check if a credentials object was provided		
		DomainCredentials dc = server.getCredentials();
		
		String displayName = "";
		String credentials = "";
		
		if (dc != null) {
			displayName = dc.getUsername();
			credentials = dc.getPassword();
		}				
		
		// Build the query
		AuthEntry query_settings = null;
		
		// Shared settings, when given, replace each server's own credentials.
		if ( settings != null){
			query_settings = settings;
		}else{
			// Use the settings associated with this server
			query_settings = new AuthEntry(server.getConfig(), displayName, credentials);
		}
		
		String query = ServerStateEvent.buildQuery(ServerState.ErrorCategory.DOWN);
		
		SearchQuery searchQuery = new SearchQuery(query_settings, query, null, 0L);

		// Run the search
		Search search = new Search(server);
		MetricsSet set = search.execute(searchQuery);

		log.debug("Finished getting down state notifications for server: " + server.getUserIdentity());
		
		// Return the event set
		return set;
	}

	/**
	 * Checks whether the given server has a down event reported by the notifier.
	 * @param server The server for which to check.
	 * @param notifier The notifier to be listened to.
	 * @return True if the notifier's most recent event for the server is a down state, false otherwise.
	 */
	private boolean hasDownEvent(ManagedSolrServer server, ManagedSolrServer notifier) {

		// This stays false when the notifier has no events, its query failed, or none of its
		// events name this server.
		boolean existsDown = false;
		
		// Check whether there are any state events: states were obtained by querying servers
		ServerStateEvent mostRecent = null;
		MetricsSet states = stateByServer.get(notifier);
		
		if ((states != null) && (states.size() > 0)) {
			
			// Find the most recent event for the server
			states.sortByTimestamp();
			// Scans from the end of the sorted set and stops at the first event for this server,
			// so only that event decides the result. Identities are compared ignoring case.
			for (int i = (states.size() - 1); i >= 0; i--) {
				// Grab the event
				ServerStateEvent event = new ServerStateEvent(states.get(i));
				
				// Is this an event for our desired server?
				if (event.getServer().equalsIgnoreCase(server.getIdentity())) {
					// Yes. Set all of the state information
					mostRecent = event;
					break;
				}
			}
		}
		
		// Determine the state of this server due to this notifier			
		if (mostRecent != null) {	
			// Mark whether this usage state indicates an existence problem
			existsDown = mostRecent.getState().isDown();
		}


		return existsDown;
	}
}
