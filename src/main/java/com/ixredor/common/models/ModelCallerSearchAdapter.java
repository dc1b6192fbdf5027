package com.ixredor.common.models;

import com.ixredor.common.broadcast.EventBroadcaster;
import com.ixredor.common.solr.ServerException;
import com.ixredor.common.solr.ServerRegistry;
import com.ixredor.common.solr.command.CommandException;
import com.ixredor.common.solr.command.UnauthorizedException;
import com.ixredor.common.solr.search.AuthenticationException;
import com.ixredor.common.solr.search.Search;
import com.ixredor.common.solr.search.SearchException;
import com.ixredor.common.solr.search.SearchQuery;
import com.ixredor.common.search.paged.PagedParams;
import com.ixredor.common.search.paged.PagedSearch;
import com.ixredor.common.sets.MetricsSet;

import java.util.Calendar;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.HttpSolrClient;

/**
 * Implements the search methods of IModelCaller on top of Search and PagedSearch,
 * reporting failures through broadcast().
 * 
 */
public abstract class ModelCallerSearchAdapter implements IModelCaller
{

	/**
	 * Null until an initPagedSearch overload runs. Until then, hasMore reports false and the count
	 * reports 0, each after broadcasting an error, and fetching throws.
	 */
	private PagedSearch searcher = null;
	
	/**
	 * A search adapter implements the IModelCaller method for non-paged searching so that the singular method doSearch()
	 * may be used from a search method that expects an IModelCaller callback instead of this class, directly.
	 * 
	 * @param sq The search query object that defines the search.
	 * @param caller The caller that failures are reported to; if null, this instance is used.
	 * @return A MetricsSet with search results. May contain 0 items. Null if the search failed.
	 * @throws AuthenticationException if the search was not authorized
	 */
	public MetricsSet doSearch(SearchQuery sq, IModelCaller caller)
	{
		try
		{
			return searchOnce(sq);
		}
		catch (AuthenticationException e)
		{
			// Rethrown ahead of the generic catch so authentication failures reach the caller
			// instead of becoming a broadcast and a null result.
			throw e;
		}
		catch (Exception e)
		{
			reportException(e, caller);
		}
		
		return null;
	}
	
	@Override
	public MetricsSet doSearch(SearchQuery sq)
	{
		// Passing this routes failures through this instance's broadcast().
		return doSearch(sq, this);
	}
	
	/**
	 * The heart of doSearch().
	 * @param sq The search query to run
	 * @return A MetricsSet with zero or more items that were found by the search, from the given input
	 * @throws AuthenticationException if the search was not authorized; other failures are thrown as a SearchException
	 */
	private static MetricsSet searchOnce(SearchQuery sq)
	{
		
		try
		{
			Search s = new Search();
			MetricsSet results = s.search(sq);
			
			return results;
		}
		catch (AuthenticationException e)
		{
			throw e;
		}
		catch (SearchException e)
		{
			// An UnauthorizedException wrapped in a SearchException is treated as an
			// authentication failure. Any other failure is rethrown or wrapped as a
			// SearchException.
			if (e.getCause() instanceof UnauthorizedException)
			{
				throw new AuthenticationException();
			}
			else
				throw e;
		}
		catch (Exception e)
		{
			throw new SearchException(e);
		}
	}

	/**
	 * Initializes a search intended to fit the pagination model.
	 * @param fullText The desired full-text search input
	 * @param filterQueries Any terms that should reduce the search to specific fields.
	 * @param fromDate The start date to search from. Pass null means no start date filter for earliest search bound
	 * @param toDate The end date to search to. Pass null means no end date filter for the latest search bound.
	 */
	@Override
	public void initPagedSearch(String fullText, String[] filterQueries, Calendar fromDate, Calendar toDate)
	{
		// Replaces any earlier paged search, discarding its position.
		searcher = new PagedSearch(fullText, filterQueries, fromDate, toDate);
	}
	
	/**
	 * Initializes a search intended to fit the pagination model
	 * @param fullText The desired full-text search input.
	 * @param filterQueries Any terms that should reduce the search to specific fields.
	 */
	@Override
	public void initPagedSearch(String fullText, String[] filterQueries)
	{
		this.initPagedSearch(fullText, filterQueries, null, null);
	}
	
	/**
	 * Initializes a search intended to fit the pagination model by performing a full-text search only with no filter queries.
	 */
	@Override
	public void initPagedSearch(String fullText)
	{
		this.initPagedSearch(fullText, null);
	}
	
	/**
	 * Determines whether there is more data available.
	 * Note: this does not tell the model how many *pages* have been sent; it tells the caller whether if it asks for one more page
	 * more data will be received at that time.
	 * @return True if more search data is available to be returned, false if not.
	 */
	private boolean checkHasMore(IModelCaller caller)
	{
		try
		{
			ensureInitialized();
		}
		catch (Exception e)
		{
			reportException(e, caller);
			return false;
		}
		
		return searcher.hasMore();
	}
	
	@Override
	public boolean pagedSearchHasMore()
	{
		return checkHasMore(this);
	}
	
	/**
	 * Fetches the next search page of results.
	 * Use the PagedParams object to specify how many items you want per page, where to start in the results, and how much information
	 * you want per item returned.
	 * @param params Identifies what items within the search to return
	 * @return A MetricsSet containing the number of items requested by PageParams[start, start + length) from the search results,
	 *  if that many are available in the case that the search resulted in fewer results. To check for more, use hasMore.
	 */
	private MetricsSet fetchPage(PagedParams params, IModelCaller caller)
	{
		MetricsSet ms = null;
		boolean done = false;
				 
		while (!done)
		{
			try
			{
				ensureInitialized();
				
				ms = searcher.search(params);
				done = true;
			}
			catch (AuthenticationException e)
			{
				throw e;
			}
			catch (SearchException e)
			{
				if (e.getCause() instanceof UnauthorizedException)
				{
					throw new AuthenticationException();
				}
				
				boolean doThrow = true;
				if (isServerUnavailable(e))
				{
					try
					{
						ServerRegistry registry = ServerRegistry.getInstance();
						
						// Record the error against the failing server
						registry.markServerDown(e.getServer(), e);
						
						// A retry happens only while the registry still returns servers for its
						// groups. With none left, or if the registry throws ServerException, the
						// error is broadcast and rethrown.
						if (registry.getServersFromGroups(true).size() > 0)
						{
							// Retry the page with a fresh searcher
							doThrow = false;
							// Built from the failed searcher; the loop then repeats the same
							// params against it.
							searcher = new PagedSearch(searcher);
						}
					}
					catch (ServerException ignored)
					{
					}
				}
				// The caller sees both the broadcast and the thrown exception.
				if (doThrow)
				{
					reportException(e, caller);
					throw e;
				}
			}
			catch (Exception e)
			{
				reportException(e, caller);
				throw e;
			}
		}
		
		return ms;
	}
	
	
	/**
	 * Fetches the next set of search results from the query specified during initialization
	 * @param pagedParams The params specifying the slice of results to return
	 * @return A MetricsSet with between zero and pageLength items (see pagedParams) as specified in the PageParams object.
	 */
	@Override
	public MetricsSet pagedSearchFetch(PagedParams pagedParams)
	{
		return fetchPage(pagedParams, this);
	}
	
	
	private long countFound(IModelCaller caller)
	{
		try
		{
			ensureInitialized();
		}
		catch (Exception e)
		{
			reportException(e, caller);
			// An uninitialized search reports 0, the same value as a search that found nothing.
			return 0L;
		}
		
		return searcher.getNumFound();
	}
	
	
	/**
	 * Gets the number of items found by the paged search, or 0 if it has not been initialized.
	 */
	@Override
	public long pagedSearchNumberFound()
	{
		return countFound(this);
	}
	
	
	private void ensureInitialized() throws SearchException
	{
		if (searcher == null)
		{
			throw new SearchException("Paged searcher has not been initialized.");
		}
	}
	
	
	/**
	 * True only when the exception names a server and its cause chain is CommandException ->
	 * SolrServerException caused by a refused connection or connect timeout, or CommandException
	 * -> RemoteSolrException with a 5xx status. A 503 counts as unavailable; a 404 does not.
	 */
	private static boolean isServerUnavailable(SearchException searchException)
	{
		boolean unavailable = false;
		
		if (searchException.getServer() != null
				&& searchException.getCause() != null)
		{
			// If a timeout occurs, this will be a SearchException with CommandException as the cause
			// A 500 error gets the same treatment (CommandException cause)
			if (searchException.getCause() instanceof CommandException)
			{
				CommandException commandException = (CommandException) searchException.getCause();
				if (commandException.getCause() != null)
				{
					Throwable connectionError;
					if ((connectionError = commandException.getCause()) instanceof SolrServerException)
					{
						// The connection was refused or timed out
						if ((((SolrServerException)connectionError).getCause() instanceof HttpHostConnectException)
								|| ((SolrServerException)connectionError).getCause() instanceof ConnectTimeoutException)
						{
							unavailable = true;
						}
					}
					
					// The status check is skipped once a connection failure has already been
					// found.
					if (!unavailable
							&& connectionError instanceof HttpSolrClient.RemoteSolrException)
					{
						int status = ((HttpSolrClient.RemoteSolrException)connectionError).code();
						
						// If the status is a 5-series error, then yes, the server is unavailable!
						if (status >= 500 && status < 600)
						{
							unavailable = true;
						}
					}
				}
			}
		}
		
		return unavailable;
	}
	
	/**
	 * Reports the exception via the given IModelCaller caller (except if null, 
	 * in which case, we use this instance).
	 */
	private void reportException(Exception e, IModelCaller caller)
	{
		// A null caller falls back to this instance's broadcast().
		if (caller != null)
		{
			caller.broadcast(EventBroadcaster.AlertType.EXCEPTION, e);
		}
		else
		{
			broadcast(EventBroadcaster.AlertType.EXCEPTION, e);
		}
	}
	
}
