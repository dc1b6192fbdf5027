/*
 * Emits simulated trade tickets. For each of the 100 entries in PortfolioGenerator.cusips, it
 * searches the job's source server for matching trades with no date filter and, if any match,
 * broadcasts up to nine tickets priced within 1% of the first result's price. DONE is broadcast
 * once after all entries, and no state is kept between runs.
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

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates data for trade tickets. A ticket is a security-level object
 * containing a single buy or sell trade.
 */
public class TradeTicketGenerator extends BroadcastingJobRunner {
    private static final Logger log = LoggerFactory.getLogger(TradeTicketGenerator.class);
    private static String[] dealers = new String[] { "ABC Securities", "EF&G Co.", "TTM-H", "Bothwell" };

    @Override
    public final boolean processFiles() throws Exception {
        log.info("Start: generating model trade tickets...");
        String[] cusips = PortfolioGenerator.cusips;
        for (int c = 0; c < 100; c++) {
            String cusip = cusips[c];
            ManagedSolrServer portfolioServer;
            ServerRegistry r = ServerRegistry.getInstance();
            // The server and searcher are looked up again on every iteration from the same job
            // source and parameters.
            portfolioServer = r.findOrAddServer(job.getSource().getValue(job.getParameters()));
            Search portfolioSearcher = new Search(portfolioServer);
            StringBuilder sb = new StringBuilder();
            sb.append("cusip:");
            sb.append(cusip);
            sb.append(" AND order_type:MSRB AND source:HTD");

            SearchQuery query = new SearchQuery(null, sb.toString(), null, 300L);
            MetricsSet results = portfolioSearcher.search(query);
            if (results.size() > 0) {
                // No sort is applied, so this is the first result in the order the search returns
                // it, not necessarily the latest trade.
                Item recentTran = results.get(0);
                double recentTranPrice = recentTran.getDouble("price");

                // Yields 0 to 9 tickets; a draw of 0 emits none for this entry.
                int count = (int) (Math.random() * 10.0D);
                for (int i = 0; i < count; i++) {
                    Item ticket = new Item();
                    ticket.putString(OutputFormat.SOLRID_STRING.name().toLowerCase(), UUID.randomUUID().toString());
                    ticket.putString("source_string", "FundCo");
                    ticket.putString("cusip_string", cusip);
                    // Offsets today by a random 0 to 7 through Model.dateAdd with 6 as the last
                    // argument; the settlement date below adds 3 to this date in the same way.
                    int asOfDate = Model.dateAdd(Model.today(), (int) (Math.random() * 8.0D), 6);
                    ticket.putInt("as_of_date_int", asOfDate);
                    ticket.putString("dealer_string", dealers[(int) (Math.random() * 4.0D)]);
                    ticket.putString("trade_type_string", Math.random() > 0.5D ? "BUY" : "SELL");
                    // The cast gives 0 to 99, so face_amount_int runs from 0 to 9900 in steps of
                    // 100 and can be 0.
                    ticket.putInt("face_amount_int", (int) (Math.random() * 100.0D) * 100);
                    // The factor 0.99 + random/50 lies in [0.99, 1.01), so a source price of 100
                    // yields 99 up to just under 101.
                    ticket.putDouble("price_double", recentTranPrice * (0.99D + Math.random() / 50.0D));
                    ticket.putInt("settlement_date_int", Model.dateAdd(asOfDate, 3, 6));

                    broadcast(ExportEvent.NEW_ITEM, ticket);
                }
            }
        }
        broadcast(ExportEvent.DONE, null);
        log.info("Done: generating model trade tickets.");
        return true;
    }
}
