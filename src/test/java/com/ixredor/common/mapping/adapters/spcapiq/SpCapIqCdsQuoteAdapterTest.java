/*
 * Checks the adapter that turns CDS quote items of source SPCAPIQ into bond market events. It
 * should turn only the newest batch of a set into events, in tenor order (all quotes here share
 * one seniority), and refuse items from other sources. The event time comes from the item's as-of
 * date and hhmm time read in New York time, not from its metadata timestamp, and an unknown
 * exchange code is kept but marked.
 */
package com.ixredor.common.mapping.adapters.spcapiq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ixredor.common.mapping.adapters.thomsonreuters.BondMarketEvent;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;

import java.util.ArrayList;
import java.util.Date;

import org.junit.jupiter.api.Test;

class SpCapIqCdsQuoteAdapterTest {

    /**
     * Fixed epoch millis for the metadata timestamps, 4.5 hours (16200000 ms) before the 14:30 New
     * York event time asserted below, so a time taken from the metadata would fail that check.
     */
    private static final long NOW = 1736953200000L;

    @Test
    void latestBatchOfQuotesBecomesEventsInSeniorityAndTenorOrder() {
        MetricsSet set = new MetricsSet();
        set.add(quote("NYS", 10.0, 180.0, NOW));
        set.add(quote("NYS", 5.0, 120.0, NOW - 5 * 60000L));
        // Twenty minutes older than the newest quote, this one falls outside the latest batch,
        // while the five-minute-old quote above stays in: two events come back, for tenors 5 and
        // 10.
        set.add(quote("NYS", 3.0, 90.0, NOW - 20 * 60000L));
        // Same time as the newest quote but another source: accept refuses it, so newEvents must
        // not turn it into an event either.
        Item other = quote("NYS", 1.0, 50.0, NOW);
        other.putString("mcr_source", "MARKIT");
        set.add(other);

        SpCapIqCdsQuoteAdapter adapter = new SpCapIqCdsQuoteAdapter();
        assertFalse(adapter.accept(other));
        ArrayList<BondMarketEvent> events = adapter.newEvents(set);
        assertEquals(2, events.size());
        assertEquals(5.0, events.get(0).tenor, 1e-12);
        assertEquals(180.0, events.get(1).spread, 1e-12);
        assertEquals("CDS", events.get(0).type);
        assertEquals("NYS", events.get(0).exchange);
        // 14:30 New York time on 2025-01-15 is 19:30 UTC
        assertEquals(new Date(1736969400000L), events.get(0).eventtime);
    }

    @Test
    void unknownExchangeIsMarkedAndTimedInNewYork() {
        BondMarketEvent event = new SpCapIqCdsQuoteAdapter().newEvent(quote("XYZ", 5.0, 120.0, NOW));
        assertEquals("XYZ (?)", event.exchange);
        assertEquals(new Date(1736969400000L), event.eventtime);
    }

    /**
     * Every quote shares one as-of date, hhmm time, ticker and seniority, so events differ only in
     * exchange, tenor, spread and metadata timestamp.
     */
    private static Item quote(String exchange, double tenor, double spread, long timestamp) {
        Item item = new Item();
        item.putString("mcr_source", "SPCAPIQ");
        item.putString("mcr_subtype", "CDS");
        item.putString("mcr_exchange", exchange);
        item.putInt("mcr_asof", 20250115);
        item.putInt("mcr_time", 1430);
        item.putString("cmaticker", "IBM");
        item.putString("seniority", "Senior");
        item.putDouble("tenor", tenor);
        item.putDouble("parspreadbid", spread);
        item.setMetaDataTimestamp(new Date(timestamp));
        return item;
    }
}
