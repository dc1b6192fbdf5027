package com.ixredor.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.models.Model;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.SolrTestHost;
import com.ixredor.ingest.ServiceRuns;
import com.ixredor.propertystore.JobControlState;

import java.io.File;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The demo data generators, run by the service on the real Solr: their items go to the job's
 * listener, which indexes them into the job's server.
 */
class GeneratorsTest {

	@TempDir
	File dir;

	ManagedSolrServer main;
	/** Seed trade price by cusip. */
	final Map<String, Double> seeds = new HashMap<String, Double>();

	@BeforeEach
	void seeds() throws Exception {
		SolrTestHost.metricsDir();
		SolrTestHost.loadServers(dir);
		main = SolrTestHost.main();
		SolrTestHost.clear(main);
		new File(JobControlState.getInstance().getDir(), PortfolioGenerator.class.getName()).delete();
		MetricsSet set = new MetricsSet();
		for (int c = 0; c < 20; c++) {
			Item trade = new Item();
			trade.putString("cusip", PortfolioGenerator.cusips[c]);
			trade.putString("order_type", "MSRB");
			trade.putString("source", "HTD");
			trade.putString("description", "Bond " + c);
			trade.putInt("as_of_date", Model.dateAdd(Model.today(), -1, 6));
			trade.putDouble("price", 90.0 + c);
			seeds.put(PortfolioGenerator.cusips[c], 90.0 + c);
			set.add(trade);
		}
		SolrTestHost.store(main, set);
	}

	static String job(String id, Class<?> handler) {
		return "<job id=\"" + id + "\" handler=\"" + handler.getName() + "\"><schedule type=\"once\"/><source>"
				+ SolrTestHost.mainUrl() + "</source><parameter name=\"serverUrl\" value=\"" + SolrTestHost.mainUrl()
				+ "\"/></job>";
	}

	MetricsSet found(String query) {
		return SolrTestHost.search(main, query);
	}

	/**
	 * Runs the jobs through the service until each generator has logged the end of its run, the
	 * last thing it does after its items went to the listener.
	 */
	void run(File dir, String jobs, String... done) throws Exception {
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getLogger("com.ixredor.generator").addAppender(appender);
		try {
			ServiceRuns.runJobs(dir, jobs, () -> {
				for (String text : done) {
					if (!log.toString().contains(text)) {
						return false;
					}
				}
				return true;
			});
		} finally {
			Logger.getLogger("com.ixredor.generator").removeAppender(appender);
		}
	}

	/**
	 * Each seeded cusip gets one to three fund holdings priced near its last trade, not an older
	 * one; a second run on the same day makes none.
	 */
	@Test
	void portfolioHoldingsAreIndexedOncePerDay() throws Exception {
		MetricsSet older = new MetricsSet();
		Item trade = new Item();
		trade.putString("cusip", PortfolioGenerator.cusips[0]);
		trade.putString("order_type", "MSRB");
		trade.putString("source", "HTD");
		trade.putString("description", "Bond 0");
		trade.putInt("as_of_date", Model.dateAdd(Model.today(), -5, 6));
		trade.putDouble("price", 50.0);
		older.add(trade);
		SolrTestHost.store(main, older);
		run(dir, job("portfolio", PortfolioGenerator.class), "Done: generating model portfolio.");

		assertEquals(seeds.size(), found("fund:fund1").getNumberFound());
		MetricsSet holdings = found("fund:[* TO *]");
		long count = holdings.getNumberFound();
		assertTrue(count >= seeds.size() && count <= 3 * seeds.size(), "holdings: " + count);
		for (Item holding : holdings) {
			double seed = seeds.get(holding.getString("cusip"));
			assertTrue(Math.abs(holding.getDouble("price") / seed - 1) <= 0.02, holding.toString());
			assertEquals("Bond", holding.getString("description").split(" ")[0]);
			assertEquals(Model.today(), holding.getInt("as_of_date"));
		}

		run(new File(dir, "again"), job("portfolio", PortfolioGenerator.class), "already completed for date");
		assertEquals(count, found("fund:[* TO *]").getNumberFound());
	}

	/**
	 * Trade tickets are priced near the seed trades of their cusips; every cusip gets a rating.
	 */
	@Test
	void ticketsAndRatingsAreIndexed() throws Exception {
		run(dir, job("tickets", TradeTicketGenerator.class) + job("ratings", CreditRatingGenerator.class),
				"Done: generating model trade tickets.", "Done: generating model credit ratings.");

		assertTrue(found("trade_type:[* TO *]").getNumberFound() > 0);
		for (Item ticket : found("trade_type:[* TO *]")) {
			double seed = seeds.get(ticket.getString("cusip"));
			assertTrue(Math.abs(ticket.getDouble("price") / seed - 1) <= 0.01, ticket.toString());
			assertEquals(Model.dateAdd(ticket.getInt("as_of_date"), 3, 6), ticket.getInt("settlement_date"));
		}
		MetricsSet ratings = found("East_Ratings:[* TO *]");
		assertEquals(100, ratings.getNumberFound());
		assertEquals(Model.today(), ratings.get(0).getInt("as_of_date"));
	}
}
