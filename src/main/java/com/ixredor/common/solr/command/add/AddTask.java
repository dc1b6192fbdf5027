package com.ixredor.common.solr.command.add;

import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.solr.ServerException;
import com.ixredor.common.solr.ServerRegistry;
import com.ixredor.common.solr.command.CommandException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds a set of items to a server. This is useful if the add needs to be done 
 * in a new thread.
 *
 */
public class AddTask extends AddTaskBase implements Runnable {

	// Initialize logger
	private static final Logger log = LoggerFactory.getLogger(AddTask.class);
	
	// Initialize variables
	private MetricsSet set = null;
	private AddResult result = null;
	/**
	 * Run cannot throw checked exceptions, so a CommandException from add is kept here and
	 * reported to the registry instead.
	 */
	private Exception failure = null;
	
	/**
	 * Creates an <code>AddTask</code>.
	 * @param policy The policy to be applied upon encountering any problems.
	 * @param credentials The settings to use for the add.
	 * @param server The server to which to add the docs.
	 * @param set The docs to add to the server.
	 */
	public AddTask(AddPolicy policy, AuthEntry credentials, BaseSolrServer server, MetricsSet set) {
		super(policy, credentials, server);
		
		// Save the doc set
		this.set  = set;
	}

	/**
	 * Executes the add task.
	 */
	public void run() {
		
		log.debug("Initiating doc add of " + set.size() + " items.");
		
		try {
			// Add docs to server
			result = add(set, true);
		} catch (CommandException e) {
			
			log.error("Problem adding set to server: " + getServer(), e);
			
			failure = e;
			
			// Reporting to the shared registry lets the server's status reflect the failure. A
			// registry error is only logged, so the task still finishes.
			ServerRegistry notifier = ServerRegistry.getInstance();
			
			try {
				notifier.markServerDown(getServer(), e);
			} catch (ServerException innerException) {
				// At this point we're only logging. Still, we try to avoid 
				// things that blow up.
				
				log.error("Problem notifying server manager about a problematic server: " + getServer().getIdentity());
			}
		}

		log.debug("Add finished.");
	}
	
	/**
	 * Gets the result of the add.
	 * @return The add result (or null if something went wrong).
	 */
	public final AddResult getResult() {
		return result;
	}
	
	/**
	 * Gets the failure encountered by the add.
	 * @return The exception encountered by the add task (or null if nothing
	 * went wrong).
	 */
	public final Exception getFailure() {
		return failure;
	}
}
