/*
 * Publishes simulated fund holdings at most once for each Model.today() value, keeping the last
 * finished date in a properties file named after the class. For each entry in cusips it searches
 * the job's source server for matching trades in a date window ending today, takes the latest one,
 * and derives a jittered price plus three valuations from its price. It broadcasts one to three
 * fund items per matched entry as NEW_ITEM, then saves today's date and broadcasts DONE. A run on
 * an already finished date only logs, and entries with no matching trades yield no items.
 */
package com.ixredor.generator;

import com.ixredor.common.broadcast.Broadcaster.ExportEvent;
import com.ixredor.common.xml.OutputFormat;
import com.ixredor.common.models.Model;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.ServerRegistry;
import com.ixredor.common.solr.search.SearchQuery;
import com.ixredor.common.solr.search.Search;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.jobs.BroadcastingJobRunner;
import com.ixredor.propertystore.FilenameProperties;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates data for a model portfolio.
 */
public class PortfolioGenerator extends BroadcastingJobRunner {
    /**
     * Shared with CreditRatingGenerator and TradeTicketGenerator, which also loop over the first
     * 100 entries; it holds exactly 100, so every loop bound matches its length.
     */
    static final String[] cusips = new String[] { "677632A92", "677632A76", "677632B26", "0117702A1", "888808DE9",
            "677632A84", "548351AC9", "745160RD5", "011770Z98", "626207YM0", "45506DEN1", "13048TGT4", "658268CB1",
            "0117702B9", "677632A27", "74514LDE4", "13063BMB5", "546395J88", "89602NH56", "626207YS7", "30382AAH5",
            "443726C51", "64971QN41", "64971QRQ8", "249182GB6", "73358WJW5", "914455MB3", "74529JNU5", "888808DF6",
            "072024SH6", "181059PM2", "0117702D5", "187145BQ9", "57586P3Q7", "677632ZZ7", "89602NH49", "455057WX3",
            "604146AE0", "74514LB71", "677632ZW4", "07014YCK8", "745160RC7", "118217AS7", "13033W3K7", "54811A6A6",
            "343136Z42", "677632A68", "613340T40", "969073GQ2", "130795R66", "677632ZV6", "796711UM9", "38122NPA4",
            "646136J85", "186392CY0", "745235B34", "677632ZU8", "528828VV5", "455054AT3", "59259NS53", "37358MCV1",
            "646136E98", "199820TE1", "65888M6C0", "631663NS6", "235036XM7", "914455LR9", "20772JLP5", "011770Z49",
            "161035BZ2", "745160QA2", "13067JMJ7", "42605PDJ1", "072024NV0", "64986AV40", "67756BGZ7", "604129D86",
            "677632A50", "735387BU5", "6461392C8", "546276BY1", "425507AA8", "92812UF94", "89602NE91", "677632ZY0",
            "684517LU7", "240853BS9", "92812UG28", "302024PV0", "0117702C7", "795685EJ1", "982674HU0", "13033WLB7",
            "373384UV6", "604129D60", "68276FAL4", "64971QBH5", "154871BW6", "13063A4H4", "613549GM0" };

    /**
     * Indexed by the fund loop counter, which reaches at most 2, so each name appears at most once
     * per entry.
     */
    private static final String[] fundNames = new String[] { "fund1", "fund2", "fund3" };
    private static final Logger log = LoggerFactory.getLogger(PortfolioGenerator.class);

    @Override
    public final boolean processFiles() throws Exception {
        log.info("Start: generating model portfolio...");
        ManagedSolrServer portfolioServer;
        ServerRegistry r = ServerRegistry.getInstance();
        // The job source, evaluated against the job parameters, selects the server that the trade
        // search runs against.
        portfolioServer = r.findOrAddServer(job.getSource().getValue(job.getParameters()));
        Search portfolioSearcher = new Search(portfolioServer);

        // remembers the date of the last completed run
        FilenameProperties lastRunState = new FilenameProperties(getClass().getName());
        if (lastRunState.fileExists()) {
            lastRunState.loadFromFile();
        }
        int prevAsOfDate = lastRunState.getIntProperty("date");
        int asOfDate = Model.today();
        // The stored date is written only after every item is broadcast, so a run that throws
        // part-way leaves the old date and the work is repeated on the next run.
        if (prevAsOfDate != asOfDate) {
            // Lower bound of the as_of_date range filter, computed by Model.dateAdd from today
            // with arguments -10 and 6.
            int oldestDate = Model.dateAdd(asOfDate, -10, 6);

            String[] cusips = PortfolioGenerator.cusips;
            for (int c = 0; c < 100; c++) {
                String cusip = cusips[c];
                StringBuilder sb = new StringBuilder();
                sb.append("cusip:");
                sb.append(cusip);
                sb.append(" AND order_type:MSRB AND source:HTD AND ");
                sb.append("as_of_date");
                sb.append(":[");
                sb.append(Integer.toString(oldestDate));
                sb.append(" TO ");
                sb.append(Integer.toString(asOfDate));
                sb.append("]");
                // The query reads like cusip:X AND order_type:MSRB AND source:HTD AND
                // as_of_date:[oldest TO today], and the square brackets make the range include
                // both end dates.
                SearchQuery query = new SearchQuery(null, sb.toString(), null, 300L);
                MetricsSet results = portfolioSearcher.search(query);
                if (results.size() > 0) {
                    // Sorting ascending by as_of_date puts the latest trade last, so the last
                    // element is the most recent match in the window.
                    results.sort("as_of_date", MetricsSet.SortDirection.ASCENDING);
                    Item recentTran = results.get(results.size() - 1);
                    double recentTranPrice = recentTran.getDouble("price");

                    // (0.5 - random) lies in (-0.5, 0.5], so dividing by 25 gives a swing of at
                    // most 2%; for example, a last price of 100 becomes a value above 98 and up to
                    // 102.
                    double price = recentTranPrice * (1.0D + (0.5D - Math.random()) / 25.0D);
                    // count is 0, 1 or 2 and the loop below is inclusive, so each matched entry
                    // emits one to three fund items.
                    int count = (int) (Math.random() * 3.0D);
                    // The three valuations are drawn once per entry from the jittered price, with
                    // swings of up to 2%, 5% and about 3.3%, and all fund items of that entry
                    // share them.
                    double valuation1 = price * (1.0D + (0.5D - Math.random()) / 25.0D);
                    double valuation2 = price * (1.0D + (0.5D - Math.random()) / 10.0D);
                    double valuation3 = price * (1.0D + (0.5D - Math.random()) / 15.0D);
                    for (int i = 0; i <= count; i++) {
                        Item fItem = new Item();
                        fItem.putString(OutputFormat.SOLRID_STRING.name().toLowerCase(), UUID.randomUUID().toString());
                        fItem.putString(OutputFormat.SOURCE_STRING.name().toLowerCase(), "FundCo");
                        fItem.putString("fund_string", fundNames[i]);
                        fItem.putString("cusip_string", cusip);
                        fItem.putString("description_string", recentTran.getString("description"));
                        // The cast covers random*100+10, giving 10 to 109, so face_int is a
                        // multiple of 100 from 1000 to 10900.
                        fItem.putInt("face_int", (int) (Math.random() * 100.0D + 10.0D) * 100);
                        fItem.putInt(OutputFormat.AS_OF_DATE_INT.name().toLowerCase(), asOfDate);
                        fItem.putDouble("price_double", price);

                        // Carries the matched trade's own date and unjittered price next to the
                        // values derived from it.
                        fItem.putInt("recent_trade_date_int", recentTran.getInt("as_of_date"));
                        fItem.putDouble("recent_trade_px_double", recentTranPrice);
                        fItem.putDouble("valuation1_double", valuation1);
                        fItem.putDouble("valuation2_double", valuation2);
                        fItem.putDouble("valuation3_double", valuation3);

                        broadcast(ExportEvent.NEW_ITEM, fItem);
                    }
                }
            }

            // After this save, later runs with the same Model.today() value take the else branch.
            lastRunState.setProperty("date", Integer.toString(asOfDate));
            lastRunState.saveToFile();

            // DONE is broadcast only on the generating path; the already-completed branch sends no
            // events.
            broadcast(ExportEvent.DONE, null);
        } else {
            log.info("DOING NOTHING / model portfolio process already completed for date:" + asOfDate);
        }
        log.info("Done: generating model portfolio.");
        return true;
    }
}
