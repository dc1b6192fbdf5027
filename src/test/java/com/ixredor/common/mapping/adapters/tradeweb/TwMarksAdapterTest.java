/*
 * Checks that the marks adapter accepts a supranational TradeWeb mark and maps its fields into a
 * bond market event, then refuses the same item once its subtype is UST.
 */
package com.ixredor.common.mapping.adapters.tradeweb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.mapping.adapters.thomsonreuters.BondMarketEvent;
import com.ixredor.common.sets.Item;

import java.util.Date;

import org.junit.jupiter.api.Test;

class TwMarksAdapterTest {

    @Test
    void acceptsEuroCreditAndSupranationalMarksAndMapsThem() {
        Item item = new Item();
        item.putString("mcr_source", "tradeweb");
        item.putString("mcr_subtype", "SUPR");
        // The ticker is the first word of the description.
        item.putString("description", "EIB 2.75 01/15/30");
        item.putString("isin", "XS0000000001");
        item.putString("currency", "EUR");
        item.putString("securitytype", "SUPRA");
        item.putDouble("bidprice", 99.5);
        item.putDouble("bidyield", 2.86);
        item.putDouble("bidspread", 12.5);
        item.putInt("tw_asof", 20250115);
        // Exactly five years after tw_asof, which gives the tenor of 5.0.
        item.putInt("maturitydate", 20300115);
        // tw_timestamp becomes the event time, while getTimestamp returns the metadata timestamp
        // set 60000 ms later; the two differ so the checks can tell them apart.
        item.putDate("tw_timestamp", new Date(1736953200000L));
        item.putInt("biddealercount", 4);
        item.setMetaDataTimestamp(new Date(1736953260000L));

        TwMarksAdapter adapter = new TwMarksAdapter();
        assertTrue(adapter.accept(item));
        BondMarketEvent event = adapter.newEvent(item);
        assertEquals("TradeWeb", event.source);
        // The exchange comes from mcr_subtype.
        assertEquals("SUPR", event.exchange);
        assertEquals("EIB", event.ticker);
        assertEquals("XS0000000001", event.instrument_id);
        assertEquals(5.0, event.tenor, 1e-12);
        assertEquals(12.5, event.spread, 1e-12);
        assertEquals(4, event.dealerCount);
        assertEquals(new Date(1736953200000L), event.eventtime);
        assertEquals(new Date(1736953260000L), event.getTimestamp());

        item.putString("mcr_subtype", "UST");
        assertFalse(adapter.accept(item));
    }
}
