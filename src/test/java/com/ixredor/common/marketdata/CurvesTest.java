/*
 * Checks yield curve interpolation and reference curve snapshots. YieldCurve interpolates linearly
 * between its points, in whatever order they were added, and stays flat beyond the ends.
 * getSnapshot picks, for a currency and time, the latest snapshot taken strictly before that time.
 */
package com.ixredor.common.marketdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.sets.ValidationException;

import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CurvesTest {

    @AfterEach
    void dropSnapshots() {
        // Snapshots are held by the class across tests, so each test starts from an empty store.
        ReferenceCurves.reset();
    }

    @Test
    void yieldCurveInterpolatesLinearlyAndIsFlatBeyondItsEnds() {
        YieldCurve curve = new YieldCurve();
        // Added out of order; 1.5 lies between (1, 2) and (2, 3), giving 2.5.
        curve.add(new Point(2.0, 3.0));
        curve.add(new Point(1.0, 2.0));
        curve.add(new Point(5.0, 3.6));
        assertEquals(2.5, curve.interpolate(1.5), 1e-12);
        assertEquals(2.5, curve.interpolate(1, 6), 1e-12);
        // 3.5 is halfway from 2 to 5: 3.0 + 0.5 × 0.6 = 3.3.
        assertEquals(3.3, curve.interpolate(3.5), 1e-12);
        assertEquals(2.0, curve.interpolate(0.25), 1e-12);
        assertEquals(3.6, curve.interpolate(30), 1e-12);
    }

    @Test
    void referenceCurveSnapshotsByTime() throws Exception {
        MetricsSet set = new MetricsSet();
        // The 15:00 snapshot comes first in the set, so the lookup must go by the time in the
        // text, not by set order.
        set.add(snapItem("START-SNAPSHOT|USD|20250115 15:00:00:000 UTC|1|10|10|1.9|2.0|2|20|20|2.8|3.0|END-SNAPSHOT", 2000L));
        set.add(snapItem("START-SNAPSHOT|USD|20250115 14:00:00:000 UTC|1|30|30|1.9|4.0|END-SNAPSHOT", 1000L));
        ReferenceCurves.addSnapset(set);

        Date at1430 = new Date(1736951400000L); // 2025-01-15 14:30 UTC
        ReferenceCurveSnapshot early = ReferenceCurves.getSnapshot("USD", at1430);
        assertEquals(30.0, early.getInterpolatedSpread(5), 1e-12);

        ReferenceCurveSnapshot late = ReferenceCurves.getSnapshot("USD", new Date(at1430.getTime() + 3600000L));
        // 15 is halfway between 10 and 20. For the yield, annual rates of 2% and 3% give discount
        // factors 1/1.02 and 1/1.03², whose logs average −0.03946 at 1.5 years, about 0.0266558 as
        // an annual rate.
        assertEquals(15.0, late.getInterpolatedSpread(1.5), 1e-12);
        // log-linear discount factors between 2% at 1y and 3% at 2y
        assertEquals(0.0266558206, late.getInterpolatedYield(1.5), 1e-10);
        assertEquals(0.03, late.getInterpolatedYield(10), 1e-12);

        // a snapshot taken exactly at the time asked for is not yet available
        assertThrows(ValidationException.class, () -> ReferenceCurves.getSnapshot("USD", new Date(at1430.getTime() - 1800000L)));
        assertThrows(ValidationException.class, () -> ReferenceCurves.getSnapshot("EUR", at1430));
        // A text lacking the START-SNAPSHOT marker and points is refused by the constructor.
        assertThrows(ValidationException.class, () -> new ReferenceCurveSnapshot("USD|20250115 15:00:00:000 UTC|END-SNAPSHOT"));
    }

    private static Item snapItem(String text, long timestamp) {
        Item item = new Item();
        item.putString("curve_usd", text);
        item.setMetaDataTimestamp(new Date(timestamp));
        return item;
    }
}
