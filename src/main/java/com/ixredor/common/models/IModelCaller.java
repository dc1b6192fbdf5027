package com.ixredor.common.models;

import com.ixredor.common.broadcast.EventBroadcaster;
import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.solr.ServerLister;
import com.ixredor.common.solr.search.SearchQuery;
import com.ixredor.common.search.paged.PagedParams;
import com.ixredor.common.sets.MetricsSet;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Defines functionality that model support should be able to supply to a model
 * script.  The implementor can choose to support all of this or a subset.
 */
public interface IModelCaller
{
	
	/**
	 * Executes a search
	 * @param search The search to execute
	 * @return The items returned
	 */
	public MetricsSet doSearch(SearchQuery search);

	
	/**
	 * Initializes a paged search
	 */
	public void initPagedSearch(String fulltext, String[] filterQueries, Calendar dateFrom, Calendar dateTo);
	
	/**
	 * Initializes a paged search with no date filter
	 */
	public void initPagedSearch(String fulltext, String[] filterQueries);
	
	/**
	 * Initializes a paged search with no date filter or filter queries
	 */
	public void initPagedSearch(String fulltext);
	
	/**
	 * Probs whether there are more pages; call only after calling initPagedSearch!
	 */
	public boolean pagedSearchHasMore();
	
	/**
	 * Fetches the next page of the search
	 */
	public MetricsSet pagedSearchFetch(PagedParams pagedParams);
	
	/**
	 * Gets the number found.
	 * This is the number of items that, in iterating the pages of the search, are available for 
	 * fetching in all of the pages.
	 */
	public long pagedSearchNumberFound();
	
	/**
	 * Allows a model to broadcast its own message for the UI to process.
	 * Blocks the calling thread until the UI has been notified and has processed the notification.
	 * @param alertType The classification of this notification
	 * @param data Optional additional data, such as a Result object
	 */
	public void broadcast(EventBroadcaster.AlertType alertType, Object data);
	
	/**
	 * Allows the model to broadcast its own message for the UI to process.
	 * @param alertType The classification of this notification
	 * @param data Optional additional data, such as a Result object
	 * @param blocking if true, blocks the calling thread until the UI has been notified and has processed the notification
	 */
	public void broadcast(EventBroadcaster.AlertType alertType, Object data, boolean blocking);
	
	/** 
	 * Returns the command history
	 */
	public ArrayList<String> getCommandHistory();
	
	/**
	 * Returns a provider that can add, edit, and list all of the editable servers in the current session.
	 */
	public ServerLister getEditableServerProvider();
	
	/**
	 * Sometimes a model may wish to add something to the command history. 
	 */
	public void addCommandToHistory(String command);
	 
	/** 
	 * @return An implementation to provide Solr-server credentials
	 */
	public AuthEntry getCredsProvider();
	

}
