/*
 * Stores five Treasury items in the test Solr servers and builds sovereign curves from them by
 * issuer, date and snapshot time. The items mix on-the-run and off-the-run notes, a bond and a
 * second snapshot. That lets the test check which items a curve keeps, which ones its on-the-run
 * curve keeps, how it interpolates, and which requests are refused.
 */
package com.ixredor.common.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixredor.common.calculator.SovereignBond.BondMarketTimestamp;
import com.ixredor.common.calculator.SovereignBond.SovereignIssuer;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.sets.ValidationException;
import com.ixredor.common.solr.SolrTestHost;

import java.io.File;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SovereignBondCurveTest {

    @TempDir
    File dir;

    @Test
    void treasuryCurveFromTradewebItemsInSolr() throws Exception {
        // Servers are set up under the temporary folder, and both main and peer are emptied, so
        // only the items below can be found.
        SolrTestHost.loadServers(dir);
        SolrTestHost.clear(SolrTestHost.main(), SolrTestHost.peer());
        MetricsSet set = new MetricsSet();
        set.add(ust("91282CMA6", "REGNOTE", 1, 20350115, 4.60, "3pmNY"));
        set.add(ust("91282CLZ2", "REGNOTE", 1, 20270115, 4.20, "3pmNY"));
        set.add(ust("91282CKK8", "REGNOTE", 0, 20300115, 9.99, "3pmNY"));   // off the run
        set.add(ust("912810UF3", "REGBOND", 1, 20550115, 9.99, "3pmNY"));   // a bond, also fixed rate
        set.add(ust("91282CMA6", "REGNOTE", 1, 20350115, 4.70, "4pmNY"));   // other snapshot
        SolrTestHost.store(SolrTestHost.main(), set);

        SovereignBondCurve curve = SovereignBondCurve.getCurve(SovereignIssuer.UST, 20250115, BondMarketTimestamp.NY3pm);
        // All four 3pm items are in the curve, notes and bond alike; the 4pm item is not.
        assertEquals(4, curve.size());
        assertEquals(BondMarketTimestamp.NY3pm, curve.getBondMarketTimestamp());
        // Three of the four are on the run: the two notes with ontherun 1, and the bond. The
        // off-the-run 2030 note at 9.99 lies between 2 and 10 years, so the 4.40 below also shows
        // that interpolation leaves that note out.
        assertEquals(3, curve.getOtrCurve().size());
        // on-the-run 2y at 4.20 and 10y at 4.60: 6 years is halfway
        assertEquals(4.40, curve.interpolate(6.0), 1e-12);
        // The 4pm snapshot holds only the 2035 note at 4.70, which the 4pm curve returns at 10
        // years.
        assertEquals(4.70, SovereignBondCurve.getCurve(SovereignIssuer.UST, 20250115, BondMarketTimestamp.NY4pm).interpolate(10), 1e-12);
        // sorted by maturity
        assertEquals("91282CLZ2", curve.toMetricsSet().get(0).getString("cusip"));

        // No item is stored for 20250116, and UNKNOWN is not a snapshot time, so both requests
        // throw.
        assertThrows(ValidationException.class, () -> SovereignBondCurve.getCurve(SovereignIssuer.UST, 20250116, BondMarketTimestamp.NY3pm));
        assertThrows(ValidationException.class, () -> SovereignBondCurve.getCurve(SovereignIssuer.UST, 20250115, BondMarketTimestamp.UNKNOWN));
    }

    private static Item ust(String cusip, String type, int onTheRun, int maturity, double bidYield, String snapshot) {
        Item item = new Item();
        item.putString("mcr_source", "TradeWeb");
        item.putString("mcr_subtype", "UST");
        item.putString("cusip", cusip);
        item.putString("securitytype", type);
        item.putInt("ontherun", onTheRun);
        item.putInt("maturitydate", maturity);
        item.putDouble("bidyield", bidYield);
        // Every item is dated 20250115, the date the curves are asked for.
        item.putInt("tw_asof", 20250115);
        item.putString("tw_filename", "UST_20250115_" + snapshot);
        // The timestamp is one of two fixed instants, picked by whether the snapshot name starts
        // with 3.
        item.putDate("tw_timestamp", new Date(snapshot.startsWith("3") ? 1736971200000L : 1736974800000L));
        return item;
    }
}
