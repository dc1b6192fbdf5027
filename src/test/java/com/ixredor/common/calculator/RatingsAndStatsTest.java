/*
 * Checks two things. First, how the two agencies' ratings map onto one generic scale, on which a
 * larger number is a worse rating. Second, the summary statistics that a list of market events
 * yields for each field.
 */
package com.ixredor.common.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.calculator.EquivalentRatingCalculator.GenericRatingScale;
import com.ixredor.common.mapping.adapters.thomsonreuters.BondMarketEvent;
import com.ixredor.common.sets.ValidationException;

import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import org.junit.jupiter.api.Test;

class RatingsAndStatsTest {

    @Test
    void equivalentsOfTwoAgenciesRatings() {
        // S&P A (5) and Moody's A3 (6): the half notch rounds to the worse rating
        assertEquals(GenericRatingScale.A3, GenericRatingScale.getGenericRating(EquivalentRatingCalculator.getAverageEquivalent("A", "A3")));
        // The two ratings sit at 7 and 9. The lower equivalent is the worse one, 9, and the higher
        // equivalent is the better one, 7. The padded, lower-case code is still read.
        assertEquals(9, EquivalentRatingCalculator.getLowerEquivalent("BBB+", " baa3 "));
        assertEquals(7, EquivalentRatingCalculator.getHigherEquivalent("BBB+", "Baa3"));
        assertEquals("BBB", GenericRatingScale.getGenericRating(7).genericRatingClass());
        // S&P default wins; Moody's Caa2 counts as generic C; one agency alone decides
        assertEquals(GenericRatingScale.D.ordinal(), EquivalentRatingCalculator.getAverageEquivalent("D", "Aaa"));
        assertEquals(GenericRatingScale.C.ordinal(), EquivalentRatingCalculator.getLowerEquivalent("NR", "Caa2"));
        assertEquals(GenericRatingScale.NR.ordinal(), EquivalentRatingCalculator.getAverageEquivalent("NR", "junk"));
    }

    @Test
    void statisticsOverMarketEvents() throws Exception {
        ArrayList<BondMarketEvent> events = new ArrayList<>();
        events.add(event("TradeWeb", 100.0, 4.0));
        events.add(event("TradeWeb", 101.0, 2.0));
        events.add(event("MarketAxess", 103.0, Double.MAX_VALUE));
        MarketEventStats stats = new MarketEventStats(events);

        MarketEventStats.Stats price = stats.getStats(MarketEventStats.Field.PRICE);
        assertEquals(3, price.count());
        // Prices are 100, 101 and 103, so the median is 101 and the mean is 304 / 3 = 101.333333.
        assertEquals(101.0, price.median, 1e-12);
        assertEquals(101.333333, price.mean, 1e-6);
        // Sample deviation with n - 1: the squared deviations sum to 4.666667, divided by 2 that
        // gives 2.333333, whose square root is 1.527525.
        assertEquals(1.527525, price.std, 1e-6);
        assertEquals(100.0, price.min, 1e-12);
        // unset yields are left out
        assertEquals(2, stats.getStats(MarketEventStats.Field.YIELD).count());
        // No event sets a size, so that field's stats are empty rather than an error.
        assertTrue(stats.getStats(MarketEventStats.Field.SIZE).isEmpty());

        assertEquals(Set.of("TradeWeb", "MarketAxess"), stats.getUniqueValues(MarketEventStats.Field.SOURCE));
        // getStats on the sector field is expected to throw, while the source field is read
        // through getUniqueValues.
        assertThrows(ValidationException.class, () -> stats.getStats(MarketEventStats.Field.SECTOR));
    }

    private static BondMarketEvent event(String source, double price, double yield) {
        // Only source, price and yield are set; the event time is the current time.
        BondMarketEvent event = new BondMarketEvent(new Date());
        event.source = source;
        event.price = price;
        event.yield = yield;
        return event;
    }
}
