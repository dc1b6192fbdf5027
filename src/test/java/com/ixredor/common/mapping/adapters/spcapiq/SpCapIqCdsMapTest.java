/*
 * Checks SpCapIqCdsMap, which loads CDS quotes for one ticker and seniority from Solr over a
 * window of trading days. It indexes spreads by date, exchange and time, and within each curve by
 * tenor. The stored quotes include ones outside the window, another seniority, and a ticker with
 * only an unknown exchange. This shows which quotes are kept and when construction throws.
 */
package com.ixredor.common.mapping.adapters.spcapiq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.mapping.Exchange;
import com.ixredor.common.mapping.adapters.thomsonreuters.BondMarketEvent.Seniority;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.sets.ValidationException;
import com.ixredor.common.solr.SolrTestHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpCapIqCdsMapTest {

    @TempDir
    File dir;

    @Test
    void cdsCurvesByDateExchangeAndTimeFromSolr() throws Exception {
        // Main and peer are emptied so only the seven quotes below exist.
        SolrTestHost.loadServers(dir);
        SolrTestHost.clear(SolrTestHost.main(), SolrTestHost.peer());
        MetricsSet set = new MetricsSet();
        set.add(quote("IBM", "Senior", 20250115, "NYS", 1430, 5.0, 120.0));
        set.add(quote("IBM", "Senior", 20250115, "NYS", 1430, 1.0, 50.0));
        set.add(quote("IBM", "Senior", 20250115, "LSE", 1600, 5.0, 118.0));
        set.add(quote("IBM", "Senior", 20250114, "NYS", 1430, 5.0, 115.0));
        set.add(quote("IBM", "Senior", 20250113, "NYS", 1430, 5.0, 99.0));       // before the window
        set.add(quote("IBM", "Subordinated", 20250115, "NYS", 1430, 5.0, 300.0));
        // XYZ has only this quote, with an exchange that is not a known code.
        set.add(quote("XYZ", "Senior", 20250115, "???", 1430, 5.0, 80.0));
        SolrTestHost.store(SolrTestHost.main(), set);

        // one trading day back from Wednesday 2025-01-15
        SpCapIqCdsMap map = new SpCapIqCdsMap("IBM", Seniority.Senior, 20250115, 1);
        // A window of 1 from Wednesday 2025-01-15 covers the 14th and the 15th, so the quote from
        // the 13th is left out.
        assertEquals(Arrays.asList(20250114, 20250115), map.getDates());
        // Times are the distinct values across kept quotes, ascending.
        assertEquals(Arrays.asList(1430, 1600), map.getTimes());
        assertTrue(map.hasCurve(20250115, Exchange.LSE, 1600));
        // The LSE quote exists only for the 15th.
        assertFalse(map.hasCurve(20250114, Exchange.LSE, 1600));
        SpCapIqCdsMap.CdsCurve curve = map.getCurve(20250115, Exchange.NYS, 1430);
        // Tenors 5.0 and 1.0 were stored in that order but come back ascending.
        assertEquals(Arrays.asList(1.0, 5.0), new ArrayList<>(curve.keySet()));
        // 120 is the Senior quote; the Subordinated 300 at the same date, exchange and time is not
        // mixed in.
        assertEquals(120.0, curve.get(5.0), 1e-12);
        assertEquals(115.0, map.getCurve(20250114, Exchange.NYS, 1430).get(5.0), 1e-12);

        // XYZ has a quote, but not one on a known exchange, and GE has none; both throw
        // ValidationException.
        assertThrows(ValidationException.class, () -> new SpCapIqCdsMap("XYZ", Seniority.Senior, 20250115, 1));
        assertThrows(ValidationException.class, () -> new SpCapIqCdsMap("GE", Seniority.Senior, 20250115, 1));
    }

    /**
     * Source SPCAPIQ and subtype CDS tag every quote; parspreadbid holds the spread that the curve
     * returns.
     */
    private static Item quote(String ticker, String seniority, int date, String exchange, int time, double tenor, double spread) {
        Item item = new Item();
        item.putString("mcr_source", "SPCAPIQ");
        item.putString("mcr_subtype", "CDS");
        item.putString("cmaticker", ticker);
        item.putString("seniority", seniority);
        item.putInt("mcr_asof", date);
        item.putString("mcr_exchange", exchange);
        item.putInt("mcr_time", time);
        item.putDouble("tenor", tenor);
        item.putDouble("parspreadbid", spread);
        return item;
    }
}
