package com.ixredor.common.calendar;

import com.ixredor.common.mapping.Exchange;
import com.ixredor.common.mapping.MarketCalendarSearchAdapter;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.sets.SubsetMap;

import java.util.ArrayList;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Retrieve holidays for stock exchanges.
 * Calendars are loaded once, when the singleton is created.
 */
public class WorldwideExchangeCalendar {

    private static final Logger LOG = LoggerFactory.getLogger(WorldwideExchangeCalendar.class);

    private static WorldwideExchangeCalendar instance;
    /**
     * Starts true, so isValid reports true until getSingleton has attempted a load.
     */
    private static boolean valid = true;

    private MetricsSet marketCalendars;

    private WorldwideExchangeCalendar() {
        instance = null;
    }

    // Create singleton of exchange calendar on inception
    public static final  synchronized WorldwideExchangeCalendar getSingleton() {
        if (instance == null) {
            try {
                // instance is assigned before loading, so a failed load is not retried: later
                // calls return the same object and valid stays false.
                instance = new WorldwideExchangeCalendar();
                // Load exchange calendar on creation
                MarketCalendarSearchAdapter mktadr = new MarketCalendarSearchAdapter();
                instance.marketCalendars = mktadr.getMarketCalendarSet();
                // An empty calendar set counts as a failed load.
                valid = (instance.marketCalendars.size() > 0);
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                valid = false;
            }
        }
        return instance;
    }

    // Whether the exchange calendar is valid, i.e. loaded correctly.  Optional, but can be
    // wrapped around usage.
    public static final boolean isValid() {
        return valid;
    }

    public boolean isHoliday(Exchange code, int date) {
        // UNKNOWN never has holidays and skips the calendar lookup.
        if (code == Exchange.UNKNOWN) {
            return false;
        }

        // Get MetricsSet where _exchange_code is exactly the passed stock exchange code
        SubsetMap subsets = marketCalendars.getSubsets("exchange_code");
        MetricsSet calendar = subsets.get(code.name());
        if (calendar.size() == 0) {
            LOG.error("Exchange calendar not found for: " + code.name());
            return false;
        }
        // Duplicate entries are logged but not rejected; only the first entry is consulted.
        if (calendar.size() > 1) {
            LOG.error("Invalid exchange calendar: multipe entries for: " + calendar.size());
        }
        // A holiday is a key equal to the decimal string of date, e.g. 20241225 as "20241225".
        return calendar.get(0).containsKey(Integer.toString(date));
    }

    // Retrieve all holidays for a stock exchange as an array of ints
    public ArrayList<Integer> getHolidays(Exchange code) {
        ArrayList<Integer> rv = new ArrayList<Integer>();
        // Returns an empty list rather than null for UNKNOWN or an exchange with no calendar.
        if (code == Exchange.UNKNOWN) {
            return rv;
        }

        // Get MetricsSet where _exchange_code is exactly the passed stock exchange code
        SubsetMap subsets = marketCalendars.getSubsets("exchange_code");
        MetricsSet holidays = subsets.get(code.name());
        if (holidays.size() > 1) {
            LOG.error("Invalid exchange calendar: multipe entries for: " + holidays.size());
        }
        if (holidays.size() == 0) {
            return rv;  // empty
        }

        // Loop through the tags and sort
        for (String dateStr : holidays.getTags()) {
            try {
                // Tags that are not integers are skipped; the result is sorted ascending.
                rv.add(Integer.parseInt(dateStr));
            } catch (Exception ignore) {} // value isn't a date
        }

        // Sort
        Collections.sort(rv);
        return rv;
    }

}
