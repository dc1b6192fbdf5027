/*
 * Loads exchange calendars from the search index under a fixed key and throws ValidationException
 * instead of returning an empty set.
 */
package com.ixredor.common.mapping;

import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.sets.ValidationException;

public class MarketCalendarSearchAdapter extends SearchAdapter {

	public MetricsSet getMarketCalendarSet() throws ValidationException {

		final String key = "trovo:MarketCalendar";
		
		final MetricsSet theSet = queryByKey(key);
		
		if (theSet.size() == 0) {
			throw new ValidationException("Exchange calendars are not available in server index.");
		}
		
		return theSet;
	}
}
