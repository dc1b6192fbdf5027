/*
 * Base class for adapters that read MetricsSets from the search index. queryByKey runs a key-only
 * query, and getLatestItem builds on it to pick a single item.
 */
package com.ixredor.common.mapping;

import com.ixredor.common.solr.search.Search;
import com.ixredor.common.solr.search.SearchQuery;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;

import java.util.Calendar;

public abstract class SearchAdapter {

	
	/**
	 * Creates a new Search per call and fills only the metrics key, leaving the other query
	 * arguments null or zero.
	 */
	protected static MetricsSet queryByKey(final String metricsKey) {
		return new Search().execute(new SearchQuery(null, metricsKey, null, 0L));
	}
	
	private static MetricsSet queryByDateRange(final String metricsKey,
			final Calendar dateTimeFrom, final Calendar dateTimeTo,
			final String[] searchMode) {
		
		final SearchQuery searchObj = new SearchQuery(
				null, 
				searchMode, 
				metricsKey, 
				dateTimeFrom, 
				dateTimeTo, 
				null);
		
		return new Search().execute(searchObj);
	}

	/**
	 * Returns null when the key matches nothing; otherwise it sorts the set with sortByTimestamp
	 * and returns its last element, so the result depends on that method's order.
	 */
	protected final Item getLatestItem(final String key) {
		
		MetricsSet theSet = queryByKey(key);
		
		if (theSet.size() == 0) {
			return null;
		}
		
		theSet.sortByTimestamp();
		
		return theSet.get(theSet.size() -1 );
	}

}
