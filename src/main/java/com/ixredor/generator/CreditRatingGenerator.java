/*
 * Builds one rating item for each entry of PortfolioGenerator.cusips, tagged with a fresh UUID id
 * and today's as-of date, and broadcasts it as NEW_ITEM, then broadcasts DONE once after the loop.
 * Each item draws a random base rating and writes one to three regional fields, each within one
 * step of that base and clamped to the ends of the ratings scale.
 */
package com.ixredor.generator;

import com.ixredor.common.broadcast.Broadcaster.ExportEvent;
import com.ixredor.common.xml.OutputFormat;
import com.ixredor.common.models.Model;
import com.ixredor.common.sets.Item;
import com.ixredor.jobs.BroadcastingJobRunner;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates a credit rating object. The credit rating is a security-level
 * object containing a randomly generated rating for one or more regions.
 */
public class CreditRatingGenerator extends BroadcastingJobRunner {
    private static String[] ratings = new String[] { "AAA", "AA+", "AA", "AA-", "A+", "A", "A-", "BBB+", "BBB", "BBB-",
            "NR" };
    private static String[] regions = new String[] { "East_Ratings", "West_Ratings", "North_Ratings", "South_Ratings" };
    private static final Logger log = LoggerFactory.getLogger(CreditRatingGenerator.class);

    @Override
    protected final boolean processFiles() throws Exception {
        log.info("Start: generating model credit ratings...");
        String[] cusips = PortfolioGenerator.cusips;
        // PortfolioGenerator.cusips holds exactly 100 entries, so this bound reaches every one; a
        // shorter array would throw ArrayIndexOutOfBoundsException.
        for (int c = 0; c < 100; c++) {

            String cusip = cusips[c];
            Item i = new Item();
            i.putString(OutputFormat.SOLRID_STRING.name().toLowerCase(), UUID.randomUUID().toString());
            i.putString("cusip_string", cusip);
            i.putInt(OutputFormat.AS_OF_DATE_INT.name().toLowerCase(), Model.today());
            // Math.random() is in [0,1), so this yields 1, 2 or 3 regions, filled in array order
            // starting from East_Ratings.
            int regionCount = (int) (Math.random() * 3.0D) + 1;
            int rating = (int) (Math.random() * ratings.length);
            for (int r = 0; r < regionCount; r++) {
                // each region deviates by at most one notch from the base rating
                int variance = (int) (Math.random() * 3.0D) - 1;
                // Keeps the index inside the scale: a base of 0 (AAA) with variance -1 gives -1,
                // raised here to 0; a base of 10 (NR) with +1 gives 11, lowered to 10 by the next
                // line.
                int adjusted = Math.max(rating + variance, 0);
                adjusted = Math.min(adjusted, ratings.length - 1);
                i.putString(regions[r] + "_string", ratings[adjusted]);
            }
            broadcast(ExportEvent.NEW_ITEM, i);
        }
        broadcast(ExportEvent.DONE, null);
        log.info("Done: generating model credit ratings.");
        return true;
    }
}
