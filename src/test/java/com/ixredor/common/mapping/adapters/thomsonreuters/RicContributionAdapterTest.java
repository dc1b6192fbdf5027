/*
 * Checks that a contribution item becomes one snapshot event, with its RIC, dates, price, spread,
 * side and rating mapped. It also checks that the same contribution is accepted only once, and
 * that an item lacking price and benchmark spread yields null.
 */
package com.ixredor.common.mapping.adapters.thomsonreuters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.sets.Item;

import java.util.Date;

import org.junit.jupiter.api.Test;

class RicContributionAdapterTest {

    @Test
    void contributionBecomesSnapshotEventOnce() {
        Item item = contribution(42);
        RicContributionAdapter adapter = new RicContributionAdapter();
        assertTrue(adapter.accept(item));

        BondMarketEvent event = adapter.newEvent(item);
        // From tr_ric /XYZ123=S the slash and the =S suffix are dropped, and the letter after the
        // equals sign becomes the source.
        assertEquals("XYZ123", event.instrument_id);
        assertEquals("S", event.source);
        // Text of day, month name and year becomes a yyyymmdd int.
        assertEquals(20300315, event.maturity);
        assertEquals(20280315, event.calldate);
        assertEquals(20250117, event.settlement);
        // The price text 99 128/256 is a whole part plus a fraction: 99 + 128/256 = 99.5.
        assertEquals(99.5, event.price, 1e-12);
        assertEquals(88.0, event.spread, 1e-12);
        assertEquals("B", event.bsd);
        // rating_id is trimmed of its spaces and joined to rating with one space.
        assertEquals("BBB+ Baa1", event.rating);
        // 2025-01-15 14:30:00 GMT
        assertEquals(new Date(1736951400000L), event.eventtime);

        // the same RIC and sequence number is not taken twice
        assertFalse(adapter.accept(item));
    }

    @Test
    void incompleteContributionGivesNoEvent() {
        Item item = contribution(43);
        item.remove("primact_1");
        item.remove("bmk_spd");
        // With price and benchmark spread both removed, newEvent returns null.
        assertNull(new RicContributionAdapter().newEvent(item));
    }

    /**
     * tr_ric and tr_seqnum together identify a contribution for the accept-once check, so each
     * test passes its own sequence number.
     */
    private static Item contribution(int sequence) {
        Item item = new Item();
        item.putString("tr_ric", "/XYZ123=S");
        item.putInt("tr_seqnum", sequence);
        item.putString("tr_source", "Elektron");
        item.putString("tr_subtype", "MarketEvent");
        item.putString("matur", "15 MAR 2030");
        item.putString("call_date", "15 MAR 2028");
        item.putString("settledate", "17 JAN 2025");
        item.putString("primact_1", "99 128/256");
        item.putDouble("bmk_spd", 88.0);
        item.putString("act_tp_1", "BID");
        item.putString("rating", "BBB+");
        item.putString("rating_id", " Baa1 ");
        item.putString("value_dt1", "15 JAN 2025");
        item.putString("value_ts1", "14:30:00");
        return item;
    }
}
