/*
 * Checks that MarketAxessTraceAdapter accepts an item whose source is MarketAxess and whose
 * subtype is TRACE. It then checks that the BondMarketEvent built from that item carries the
 * exchange, type, instrument, tenor, time and settlement.
 */
package com.ixredor.common.mapping.adapters.marketaxess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.mapping.adapters.thomsonreuters.BondMarketEvent;
import com.ixredor.common.sets.Item;

import java.util.Date;

import org.junit.jupiter.api.Test;

class MarketAxessTraceAdapterTest {

    @Test
    void acceptsTraceTradesAndTimesThemInNewYork() {
        Item item = new Item();
        item.putString("mcr_source", "MarketAxess");
        item.putString("mcr_subtype", "TRACE");
        item.putString("cusip", "037833AK6");
        item.putString("ticker", "AAPL");
        item.putString("trade_type", "B");
        item.putDouble("estimatedquantity", 250000);
        // Effective 20250115 and maturity 20300115 are five years apart, which gives the tenor
        // asserted below.
        item.putInt("effectivedate", 20250115);
        item.putInt("maturity", 20300115);
        item.putString("effectivetime", "14:30:05");
        item.putDouble("price", 98.75);
        item.putDouble("yield", 4.61);
        item.putInt("settlementdate", 20250116);

        // accept must pass before newEvent, which reads the same item.
        MarketAxessTraceAdapter adapter = new MarketAxessTraceAdapter();
        assertTrue(adapter.accept(item));
        BondMarketEvent event = adapter.newEvent(item);
        assertEquals("NYS", event.exchange);
        assertEquals("TRACE", event.type);
        // The CUSIP, not the ticker, becomes the instrument id.
        assertEquals("037833AK6", event.instrument_id);
        assertEquals(5.0, event.tenor, 1e-12);
        // 14:30:05 Eastern Standard Time is 19:30:05 UTC
        assertEquals(new Date(1736969405000L), event.eventtime);
        // The settlement date passes through as the same int.
        assertEquals(20250116, event.settlement);

        // The subtype test is case-sensitive: lowercase trace is rejected.
        item.putString("mcr_subtype", "trace");
        assertFalse(adapter.accept(item));
    }
}
