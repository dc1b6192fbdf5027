package com.ixredor.common.multiwrite;

import com.ixredor.common.broadcast.EventBroadcaster.AlertType;
import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.solr.ServerRegistry;
import com.ixredor.common.solr.command.add.AddPolicy;
import com.ixredor.common.solr.command.add.AddTask;
import com.ixredor.common.solr.command.add.AddTaskBase.AddResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Allows multiple writes to multiple servers.
 *
 */
public class MultiServerWriter {
	
	public AddPolicy addPolicy;
	public HashMap<BaseSolrServer, AuthEntry> serverSettings;
	public ArrayList<? extends BaseSolrServer> servers;
	public HashMap<BaseSolrServer, MetricsSet> serverSets;
	public boolean sharedSettings; //true when every server uses the same settings
	
	public MultiServerWriter() {}

	/**
	 * Specify the settings for each server individually.
	 * @param policy The add policy of each server's add task.
	 * @param serverSettings Settings for each server.
	 * @param servers Servers to write to.
	 */
	public MultiServerWriter(AddPolicy policy,
			HashMap<BaseSolrServer, AuthEntry> serverSettings,
			ArrayList<? extends BaseSolrServer> servers,
			boolean sharedSettings) {
		// serverSettings needs an entry for every server; a missing entry hands AddTask null
		// settings.
		this.addPolicy = policy;
		this.serverSettings = serverSettings;
		this.servers = servers;
		this.sharedSettings = false;
	}
	
	/**
	 * Specify the same settings for all servers.
	 */
	public MultiServerWriter(AddPolicy policy,
			AuthEntry settings,
			ArrayList<? extends BaseSolrServer> servers,
			boolean sharedSettings) {
		this.addPolicy = policy;
		this.servers = servers;
		this.sharedSettings = true;
		// Every server maps to the same AuthEntry instance.
		serverSettings = new HashMap<>();
		for (BaseSolrServer server : servers) {
			serverSettings.put(server, settings);
		}
	}
	
	/**
	 * Sets SOLR IDs and writes asynchronosly to multiple SolrServers.
	 * @param toWrite Set to write.
	 * @return First non-null result from any server, or null if there is none.
	 */
	public AddResult write(MetricsSet toWrite) {
		//Assign a new UUID to each item
		UUID temp;
		// Each call gives every item a new random ID, and this happens before the per-server
		// copies are made.
		for (Item item : toWrite) {
			temp = UUID.randomUUID();
			item.setSolrId(temp.toString(), true);
		}
		//Split the set so the first server gets the original
		serverSets = new HashMap<>();
		boolean isFirst = true;
		MetricsSet thisSet;
		// Only the first server in list order receives the caller's set; the others get deep
		// clones, so parallel tasks do not share one set. With no servers, IDs are still assigned
		// but nothing is written and null is returned.
		for (BaseSolrServer server : servers) {
			//First server gets the actual set
			if (isFirst) {
				thisSet = toWrite;
				isFirst = false;
			} else {
				//Remaining servers gets copy
				thisSet = toWrite.deepClone();
			}
			//Add set mapping
			serverSets.put(server, thisSet);
		}
		//Asynchronosly write and store threads
		Thread thread;
		AddTask addTask;
		HashMap<Thread, AddTask> threadMap = new HashMap<>();
		// All threads start before any join, so the writes run concurrently.
		for (BaseSolrServer server : servers) {
			addTask = new AddTask(
					addPolicy, serverSettings.get(server), server, serverSets.get(server));
			thread = new Thread(addTask);
			//Start writing
			thread.start();
			//Store thread
			threadMap.put(thread, addTask);
		}
		//Gather results of successful pushes and failures
		HashMap<BaseSolrServer, Exception> failures = new HashMap<>();
		AddResult result = null;
		// HashMap iteration order is arbitrary, so the returned result comes from whichever
		// finished task is checked first, not necessarily the first server in the list.
		for (Thread t : threadMap.keySet()) {
			try {
				//Wait for thread to complete
				t.join();
				//The task stores its result and any failure internally
				AddTask task = threadMap.get(t);
				//Return the first non-null result found
				if (result == null && task.getResult() != null) {
					result = task.getResult();
				}
				//Collect any exception that occurred
				if (task.getFailure() != null) {
					failures.put(task.getServer(), task.getFailure());
				}
			} catch (InterruptedException ex) {
				//Ignored
			}
		}
		//If any failures were found for a shared write, report
		if (sharedSettings && failures.size() > 0) {
			reportFailures(failures);
		}
		//Return result if it occurred in any thread (otherwise null)
		return result;
	}
	
	/**
	 * Performs the same ID assignment and splitting as write, without writing; the result is left
	 * in serverSets.
	 */
	public final void distributeSets(MetricsSet toWrite) {
		//Assign a new UUID to each item
		UUID temp;
		for (Item item : toWrite) {
			temp = UUID.randomUUID();
			item.setSolrId(temp.toString(), true);
		}
		//Split the set so the first server gets the original
		serverSets = new HashMap<>();
		boolean isFirst = true;
		MetricsSet thisSet;
		for (BaseSolrServer server : servers) {
			//First server gets the actual set
			if (isFirst) {
				thisSet = toWrite;
				isFirst = false;
			} else {
				//Remaining servers gets copy
				thisSet = toWrite.deepClone();
			}
			//Add set mapping
			serverSets.put(server, thisSet);
		}
	}

	private static String renderDiffHtml(LinkedList<TextDiff.DiffSegment> diffs) {
		StringBuilder sb = new StringBuilder();
		for (TextDiff.DiffSegment segment : diffs) {
			String text = StringEscapeUtils.escapeHtml4(segment.text);
			switch (segment.op) {
			case INSERT:
				sb.append("<ins style=\"background:#e6ffe6;\">").append(text).append("</ins>");
				continue;
			case DELETE:
				sb.append("<del style=\"background:#ffd2d2;\">").append(text).append("</del>");
				continue;
			case EQUAL:
				sb.append("<span>").append(text).append("</span>");
				continue;
			}
		}

		return sb.toString();
	}
	private void reportFailures(HashMap<BaseSolrServer, Exception> failures) {
		// The message lists the failed servers. The alert is a failure only when every server
		// failed, and a warning otherwise.
		boolean single = failures.size() == 1;
		StringBuilder text = new StringBuilder();
		if (single == false) {
			StringBuilder serverList = new StringBuilder();
			for (BaseSolrServer server : failures.keySet()) {
				serverList.append("\n\t").append(server.getIdentity());
			}
			text.append("The write failed to the following servers: " + serverList.toString());
		} else {
			BaseSolrServer server = failures.keySet().iterator().next();
			text.append("The write failed to the following server: " + server.getIdentity());
		}
		text.append("\n\n");
		AlertType type;
		if (failures.size() >= servers.size()) {
			type = AlertType.MULTI_SERVER_WRITE_FAILURE;
			text.append("Writing to all servers failed! Please notify an administrator immediately.");
		} else {
			type = AlertType.MULTI_SERVER_WRITE_WARNING;
			text.append("Remaining servers were written to successfully. You may continue to work without interruption.");
		}
		ServerRegistry.getInstance().broadcast(type, text.toString());
	}
	
}
