/*
 * Checks that the credit-curve fitter keeps only updates inside 1 to 30 years and 0 to 900 bp,
 * fits the ones it keeps, and refuses to fit when none are left.
 */
package com.ixredor.common.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixredor.common.mapping.IBondMarketUpdate;
import com.ixredor.common.sets.ValidationException;
import com.ixredor.tr.elektron.mapping.BondPriceUpdate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class PolynomialCreditCurveFitterTest {

    @Test
    void fitsSpreadsInsideTheAcceptedTenorAndSpreadRange() {
        List<IBondMarketUpdate> updates = new ArrayList<>();
        // on the line spread = 50 + 10 * tenor
        updates.add(update(2, 70, 1));
        updates.add(update(5, 100, 2));
        updates.add(update(10, 150, 3));
        // outside 1..30 years or 0..900 bp: ignored
        updates.add(update(0.5, 400, 4));
        updates.add(update(12, 1200, 5));
        updates.add(update(40, 10, 6));

        PolynomialCreditCurveFitter fitter = new PolynomialCreditCurveFitter(1);
        fitter.setWeightedObservedPoints(updates);
        assertEquals(3, fitter.getWeightedObservedPoints().toList().size());
        // The three kept points lie on spread = 50 + 10 * tenor, so at 7 years the fit gives 50 +
        // 70 = 120.
        assertEquals(120.0, fitter.getY(7), 1e-6);
    }

    @Test
    void fitWithoutObservationsIsRefused() {
        PolynomialCreditCurveFitter fitter = new PolynomialCreditCurveFitter();
        List<IBondMarketUpdate> updates = new ArrayList<>();
        // A 0.5-year tenor is filtered out, which leaves the fitter with no points at all.
        updates.add(update(0.5, 100, 1));
        fitter.setWeightedObservedPoints(updates);
        assertThrows(ValidationException.class, fitter::fit);
    }

    private static IBondMarketUpdate update(double tenor, double spread, long time) {
        BondPriceUpdate update = new BondPriceUpdate();
        update.tenor = tenor;
        update.spread = spread;
        // Each update gets its own trade time, built from the given epoch milliseconds.
        update.trade_time = new Date(time);
        return update;
    }
}
