/*
 * Runs one query in parallel across a list of Solr servers and gathers per-server results and
 * errors. When the registry reports an active server, run first authenticates each server and
 * drops any that stay unauthenticated. It then builds one SearchTask per remaining server through
 * createTask, submits them all with a 300-second bound, and pairs each future with its task by
 * index into a SearchResults. Login, task and collection errors all go into one synchronized
 * ErrorList that the tasks also write to. Cancel may be called from another thread to stop the
 * run.
 */
package com.ixredor.common.solr.search;

import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.solr.ServerRegistry;
import com.ixredor.common.solr.command.CommandException;
import com.ixredor.common.solr.command.UnauthorizedException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchRunner implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(SearchRunner.class);
	/**
	 * Bound for invokeAll; tasks not done when it elapses are cancelled and later reported as
	 * timeouts.
	 */
	private static final int TIMEOUT_SECONDS = 300;
	
	private List<BaseSolrServer> servers;
	protected AuthEntry config;
	protected String query;
	protected String[] fields;
	private long rowLimit;
	protected ErrorList errors;
	private SearchResults results = null;
	/**
	 * Volatile because cancel can null it from another thread while run is still using it.
	 */
	private volatile ExecutorService executor = null;
	
	/**
	 * Constructor
	 * @param servers the servers to search
	 * @param config AuthEntry
	 * @param query String
	 * @param fields String[]
	 * @param rowLimit long
	 */
	public SearchRunner(List<BaseSolrServer> servers, AuthEntry config, String query, String[] fields, long rowLimit) {
		super();
		this.servers = servers;
		this.config = config;
		this.query = query;
		this.fields = fields;
		this.rowLimit = rowLimit;
		this.errors = new ErrorList();
	}

	/**
	 * Constructor
	 * @param servers the servers to search
	 * @param config AuthEntry
	 * @param query String
	 * @param fields String[]
	 */
	public SearchRunner(List<BaseSolrServer> servers, AuthEntry config, String query, String[] fields) {
		this(servers, config, query, fields, 0L);
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		logger.debug("Running solr searcher.");
		// With no servers, run returns at once and getResults stays null.
		if(this.servers.size() == 0) return;
		// A copy, so unauthenticated servers can be removed while the original list is iterated.
		List<BaseSolrServer> goodServers = new ArrayList<BaseSolrServer>(this.servers);
		
		// Check for credential dependent servers.
		logger.debug("Checking for cred dependencies.");
		if(ServerRegistry.getInstance().hasActiveServer()) {
			logger.debug("Cred dependencies exist.");
			for(BaseSolrServer server: this.servers) {
				// Authenticate against the server; servers that stay unauthenticated are dropped.
				try {
					logger.debug("Authenticating server: " + server.getUserIdentity());
					server.checkAuthentication(this.config);
					logger.debug("Authenticated server: " + server.getUserIdentity());
				} catch(CommandException ce) {
					logger.debug("Problem authenticating server: " + server.getUserIdentity());
					this.errors.add(new SearchException("Problem communicating to server while trying to login.", ce));
				}
				// Checked even after a CommandException, so such a server yields two errors: the
				// communication failure and the login failure.
				if(!server.isAuthenticated()) {
					goodServers.remove(server);
					this.errors.add(new SearchException("There was a problem logging into: " + server.getIdentity()));
				}
			}
		} else {
			logger.debug("No cred dependencies.");
		}
		if(goodServers.size() == 0) return;
		
		// Instantiate the executor.
		if(goodServers.size() == 1) {
			this.executor = Executors.newSingleThreadExecutor();
		} else {
			// One thread per server, so every search can start at once.
			this.executor = Executors.newFixedThreadPool(goodServers.size());
		}
		
		// Generate the task list.
		List<SearchTask> searchTasks = new ArrayList<SearchTask>();
		for(BaseSolrServer server: goodServers) {
			searchTasks.add(this.createTask(server));
		}
		
		// Submit the search for execution in parallel across servers
		logger.debug("Starting search: " + this.query);
		List<Future<SolrDocumentList>> futures = null;
		// Snapshot of the login errors. Results are collected only if the count is unchanged after
		// invokeAll; tasks add their own SearchExceptions to the same list, so any task failure
		// also skips collection.
		int loginErrorCount = this.errors.size();
		try {
			// The raw cast is needed because SearchTask implements the raw Callable. invokeAll
			// returns futures in task order, which the index below relies on.
			futures = this.executor.invokeAll((List) searchTasks, SearchRunner.TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (InterruptedException ie) {
			this.errors.add(new SearchException("Problem initiating search.", ie));
		}
		// Cancel may have nulled the executor during invokeAll; run then returns without
		// collecting.
		if(this.executor == null) return;
		
		// Check for errors
		if(this.errors.size() == loginErrorCount) {
			logger.debug("Collecting results.");
			this.results = new SearchResults();
			int index = 0;
			for(Future<SolrDocumentList> future: futures) {
				if(!future.isCancelled()) {
					try {
						// After invokeAll every future is done, so get does not block.
						SolrDocumentList result = future.get();
						this.results.addResults(searchTasks.get(index).getServer(), result);
					} catch (InterruptedException ie) {
						this.errors.add(new SearchException(ie));
					} catch (ExecutionException ee) {
						// A SearchException caused by UnauthorizedException is not added again
						// here.
						boolean unauthorized = false;
						if(ee.getCause() != null && ee.getCause() instanceof SearchException) {
							if(ee.getCause().getCause() != null && ee.getCause().getCause() instanceof UnauthorizedException) {
								unauthorized = true;
							}
						}
						QuerySyntaxException qe = null;
						if(!unauthorized) {
							Throwable t = ee.getCause();
							// Walks the cause chain to the first SolrException; a message naming
							// Solr's SyntaxError becomes a QuerySyntaxException.
							while(t != null && !(t instanceof SolrException)) {
								t = t.getCause();
							}
							if(t != null && t.getMessage().contains("org.apache.solr.search.SyntaxError")) {
								qe = new QuerySyntaxException(t.getMessage());
							}
						}
						if(!unauthorized) this.errors.add(new SearchException(qe == null ? ee : qe));
					}
				} else {
					// A cancelled future means invokeAll hit the timeout before that server
					// answered.
					this.errors.add(new SearchException("Search timed out for server: " + searchTasks.get(index).getServer().getLabel(true)));
				}
				// Advanced for every future, including cancelled ones, so the index stays aligned
				// with searchTasks.
				index++;
			}
			this.results.finish();
		}
		// Local copy, because cancel may null the field between the check and the shutdown.
		ExecutorService runExecutor = this.executor;
		if(runExecutor != null) runExecutor.shutdown();
	}

	/**
	 * Allow for custom tasks on servers.
	 * @param server BaseSolrServer
	 * @return SearchTask
	 */
	protected SearchTask createTask(BaseSolrServer server) {
		// Subclasses may override this; every task shares this runner's ErrorList.
		return new SearchTask(server, this.config, this.query, this.fields, this.rowLimit, this.errors);
	}
	
	/**
	 * Method cancel will attempt to stop all running search threads and reset the server connections.
	 */
	public final void cancel() {
		if(this.executor != null) {
			this.executor.shutdownNow();
			this.executor = null;
		}
		// Resets every configured server, including ones dropped at login.
		for(BaseSolrServer server: this.servers) {
			server.resetConnection();
		}
	}

	/**
	 * Accessor
	 *
	 * @return the errors
	 */
	public final ErrorList getErrors() {
		return errors;
	}
	
	/**
	 * Method getFirstError.
	 * @return SearchException
	 */
	public final SearchException getFirstError() {
		// Login errors are added before any task runs, so if there were any, one of them is
		// returned.
		return (hasErrors() ? this.errors.get(0) : null);
	}
	
	/**
	 * Method hasErrors.
	 * @return boolean
	 */
	public final boolean hasErrors() {
		return (this.errors.size() > 0);
	}
	
	/**
	 * Accessor
	 *
	 * @return SearchResults
	 */
	public final SearchResults getResults() {
		return this.results;
	}
}
