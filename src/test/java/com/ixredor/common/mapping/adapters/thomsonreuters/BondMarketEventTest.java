/*
 * Checks that calculate prices an event against a benchmark as a new event and leaves the original
 * untouched, and that calculateSpread gives NaN when the benchmark's quote set is incomplete. It
 * also pins the HTML table row: its cell count, the escaping of the obligor and the empty cells
 * for unset values.
 */
package com.ixredor.common.mapping.adapters.thomsonreuters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.calculator.IBenchmarkProvider;
import com.ixredor.common.mapping.IBondMarketUpdate;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BondMarketEventTest {

    /** A benchmark of 4.0% at 2 years and 5.0% at 10 years, linear between. */
    private static IBenchmarkProvider benchmark(boolean complete) {
        return new IBenchmarkProvider() {
            public Map<String, IBondMarketUpdate> getBenchmarks() { return null; }
            public boolean hasCompleteSetOfQuotes() { return complete; }
            public IBondMarketUpdate getBenchmarkEventTenorGTE(double tenor) { return null; }
            // At tenor 6: 4.0 + (6 − 2) / 8 = 4.5, the benchmark yield asserted below, and 4.95 −
            // 4.5 = 0.45 points is the expected 45 bp spread.
            public double getInterpolatedBenchmarkYield(double tenor) { return 4.0 + (tenor - 2.0) / 8.0; }
            public ArrayList<IBondMarketUpdate> getBenchmarkEvents() { return null; }
            public String getId() { return "UST"; }
            public String serialize() { return "2|4.0|10|5.0"; }
            public InterpolationMethod getBenchmarkInterpolationMethod() { return InterpolationMethod.LINEAR; }
            public String debugStatus() { return ""; }
        };
    }

    @Test
    void spreadOverBenchmarkAndHtmlRow() {
        BondMarketEvent event = new BondMarketEvent(new Date());
        event.source = "TradeWeb";
        // The ampersand and angle brackets check that the row escapes them as HTML entities.
        event.obligor = "Smith & <Sons>";
        event.tenor = 6.0;
        event.yield = 4.95;
        event.size = 1500000;
        event.eventtime = new Date(0);

        BondMarketEvent priced = event.calculate(benchmark(true));
        // 4.95% over an interpolated 4.50% is 45 bp; the event itself is left as it was
        assertEquals(45.0, priced.spread, 1e-9);
        // The priced event reports INTERP, not the provider's getId value of UST.
        assertEquals("INTERP", priced.benchmark_id);
        assertEquals(4.5, priced.benchmark_yield, 1e-12);
        assertEquals("2|4.0|10|5.0", priced.benchmark_curve);
        // The spread is never set on this event, so it still holds the value it was constructed
        // with.
        assertEquals(Double.MAX_VALUE, event.spread);
        assertTrue(Double.isNaN(event.calculateSpread(benchmark(false)).spread));

        String row = priced.toHtmlTableRow();
        // Splitting on the closing cell tag pins the number of columns; adding or removing a
        // column changes this count.
        assertEquals(23, row.split("</td>").length);
        assertTrue(row.contains("<td>Smith &amp; &lt;Sons&gt;</td>"));
        assertTrue(row.contains("<td align='right'>45.0</td>"));
        // no last buy or sell time: empty cells; unset price: blank
        assertTrue(row.contains("<td></td><td></td>"));
        assertTrue(row.contains("<td align='right'></td>"));
    }
}
