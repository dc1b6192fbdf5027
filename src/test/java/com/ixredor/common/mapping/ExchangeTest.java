/*
 * Checks Exchange against market calendar items stored in Solr. parse turns codes into values,
 * getStatus and isOpen follow the clock and the day, and getHolidays returns dates as yyyymmdd
 * numbers. Two calendars are stored, one for NYS and one for LSE, and they share only 20251225.
 * Because of that, one date can be a holiday on one exchange and a business day on the other.
 */
package com.ixredor.common.mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.SolrTestHost;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Exchange holidays come from the market calendar items in Solr (WorldwideExchangeCalendar through
 * MarketCalendarSearchAdapter); trading hours and weekends from the Exchange table.
 */
class ExchangeTest {

    @TempDir
    File dir;

    @Test
    void statusAndHolidaysFromTheMarketCalendarInSolr() throws Exception {
        // Servers are read from the temp directory, and main and peer are emptied so only these
        // two calendars exist.
        SolrTestHost.loadServers(dir);
        ManagedSolrServer main = SolrTestHost.main();
        SolrTestHost.clear(main, SolrTestHost.peer());
        MetricsSet calendars = new MetricsSet();
        calendars.add(calendar("NYS", "20251127", "20251225"));
        calendars.add(calendar("LSE", "20251225", "20251226"));
        SolrTestHost.store(main, calendars);

        // parse trims spaces and ignores case; a code it does not know gives UNKNOWN rather than
        // an error.
        assertEquals(Exchange.NYS, Exchange.parse(" nys "));
        assertEquals(Exchange.UNKNOWN, Exchange.parse("AFT"));

        // New York is five hours behind UTC in November
        Date monday10am = new Date(1763996400000L);   // 2025-11-24 15:00 UTC
        // One hour earlier is 9:00 in New York, before the open.
        Date monday9am = new Date(monday10am.getTime() - 3600000L);
        // Seven hours later is 17:00, after the close.
        Date monday5pm = new Date(monday10am.getTime() + 7 * 3600000L);
        // Three days later is Thursday 27 November, which the NYS calendar lists.
        Date thanksgiving = new Date(monday10am.getTime() + 3 * 86400000L);
        // Five days later is Saturday 29 November.
        Date saturday = new Date(monday10am.getTime() + 5 * 86400000L);

        assertEquals(ExchangeStatus.TRADING_DAY_OPEN, Exchange.NYS.getStatus(monday10am));
        assertTrue(Exchange.NYS.isOpen(monday10am));
        assertEquals(ExchangeStatus.TRADING_DAY_PRE_OPEN, Exchange.NYS.getStatus(monday9am));
        assertEquals(ExchangeStatus.TRADING_DAY_POST_CLOSE, Exchange.NYS.getStatus(monday5pm));
        assertEquals(ExchangeStatus.HOLIDAY, Exchange.NYS.getStatus(thanksgiving));
        assertFalse(Exchange.NYS.isOpen(thanksgiving));
        assertEquals(ExchangeDayType.HOLIDAY, Exchange.NYS.getDayType(thanksgiving));
        assertEquals(ExchangeStatus.WEEKEND, Exchange.NYS.getStatus(saturday));
        // Thanksgiving is no holiday in London
        assertEquals(ExchangeDayType.BUSINESS_DAY, Exchange.LSE.getDayType(thanksgiving));

        // Holidays come back as ints, in the order stored.
        assertEquals(Arrays.asList(20251127, 20251225), Exchange.NYS.getHolidays());
        assertEquals(Arrays.asList(20251225, 20251226), Exchange.LSE.getHolidays());
        assertEquals(1637, Exchange.NYS.getCloseTimePlusDelay());
    }

    /**
     * Each holiday is a field named by its date with the value holiday; trovo and exchange_code
     * identify the calendar item.
     */
    private static Item calendar(String exchange, String... holidays) {
        Item item = new Item();
        item.putString("trovo", "MarketCalendar");
        item.putString("exchange_code", exchange);
        for (String holiday : holidays) {
            item.putString(holiday, "holiday");
        }
        return item;
    }
}
