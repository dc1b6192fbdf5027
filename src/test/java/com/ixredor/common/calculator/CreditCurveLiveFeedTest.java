/*
 * Runs a credit curve against a market-data source that is fed from a text file, and checks that
 * the curve reprices when the quotes in that file change. The spread is the bond yield over the
 * interpolated benchmark yield in basis points, and the curve's knots must pass through it. The
 * file is edited in place to move first the benchmarks and then the bond. After each test the feed
 * connection and the local source on port 14002 are stopped.
 */
package com.ixredor.common.calculator;

import com.ixredor.common.mapping.IBondMarketUpdate;
import com.ixredor.common.mapping.adapters.thomsonreuters.IBenchmarkCurve;
import com.ixredor.common.models.ModelArgs;
import com.ixredor.tr.elektron.FeedTestSupport;
import com.ixredor.tr.elektron.mapping.BenchmarkCurveMap;
import com.ixredor.tr.elektron.mapping.ElektronConnection;
import com.reuters.rfa.standin.MarketDataSource;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A credit curve fed by the market-data relay, with its benchmark from the curve map.
 */
class CreditCurveLiveFeedTest
{
	@AfterEach
	void tearDown() throws Exception
	{
		FeedTestSupport.stopConnection();
		MarketDataSource.find("localhost", 14002).stop();
	}

	@Test
	void curveIsRepricedWhenItsBondTradesOnTheFeed(@TempDir Path dir) throws Exception
	{
		File data = FeedTestSupport.startSource("market.txt", dir);
		BenchmarkCurveMap benchmarks = BenchmarkCurveMap.getInstance(null);
		CreditCurve curve = new CreditCurve("xyz", ElektronConnection.getInstance(), benchmarks);
		curve.getQualifier().addKey(0, "instrument_id");
		curve.getQualifier().setValue(0, 0, "XYZ");
		curve.processArgs(args("benchmarkRics", "DE2YT=RR,DE5YT=RR,DE10YT=RR"));
		curve.processArgs(args("additionalRics", "XYZ=FINR"));

		IBondMarketUpdate first = nextRepricing(curve);
		IBenchmarkCurve benchmarkCurve = curve.getBenchmarkCurve();
		double benchmark = benchmarkCurve.interpolate(first.getTenor());
		// The benchmark must lie strictly inside the range of the 2.10 and 2.70 quotes that the
		// edits below replace.
		assertEquals(2.10 < benchmark && benchmark < 2.70, true, "benchmark yield " + benchmark);
		// The spread is in basis points: a bond at 5.25 over a benchmark of 2.40 would give (5.25
		// - 2.40) * 100 = 285.
		assertEquals((5.25 - benchmark) * 100, first.getSpread(), 1e-6);
		assertEquals(first.getSpread(), knotLineAt(curve, first.getTenor()), 1e-6);

		// The benchmarks move up 10 bp, then the bond trades 50 bp higher.
		for (String[] move : new String[][] { { "2.10", "2.20" }, { "2.40", "2.50" }, { "2.70", "2.80" } })
		{
			FeedTestSupport.edit(data, "RT_YIELD_1=" + move[0], "RT_YIELD_1=" + move[1]);
		}
		// Waiting for the full 0.10 rise at the bond's tenor makes sure the repricing below sees
		// all three moved quotes, not only some of them.
		FeedTestSupport.await(() -> Math.abs(benchmarkCurve.interpolate(first.getTenor()) - benchmark - 0.10) < 1e-9, "the moved benchmarks");
		FeedTestSupport.edit(data, "RT_YIELD_1=5.25", "RT_YIELD_1=5.75");
		IBondMarketUpdate second = nextRepricing(curve);
		// With the benchmark 0.10 higher and the bond 0.50 higher, the spread grows by (0.50 -
		// 0.10) * 100 = 40 bp.
		assertEquals(first.getSpread() + 40, second.getSpread(), 1e-6);
		assertEquals(second.getSpread(), knotLineAt(curve, second.getTenor()), 1e-6);
	}

	private static ModelArgs args(String setting, String value) throws Exception
	{
		ModelArgs args = new ModelArgs();
		args.parse(new String[] { "-jsi", setting, "-val", value });
		return args;
	}

	private static IBondMarketUpdate nextRepricing(CreditCurve curve) throws Exception
	{
		AtomicReference<IBondMarketUpdate> event = new AtomicReference<IBondMarketUpdate>();
		// Polls until an event arrives. A null result leaves the reference null and the poll
		// repeats; once an event is stored, the first test short-circuits, so no later event is
		// fetched and dropped.
		FeedTestSupport.await(() -> event.get() != null || event.compareAndSet(null, curve.getNextRepricingEvent()) && event.get() != null,
				"a repricing event");
		return event.get();
	}

	/**
	 * The spread at tenor on the line between the two knots around it.
	 */
	private static double knotLineAt(CreditCurve curve, double tenor)
	{
		double[][] knots = curve.getKnotsInSortedArray();
		int right = 0;
		// knots[0] holds the tenors in ascending order and knots[1] the spreads. The scan stops at
		// the first knot at or past the tenor. The tenor must lie above the first knot and not
		// beyond the last, so that right - 1 and right stay in range.
		while (knots[0][right] < tenor)
		{
			right++;
		}
		double share = (tenor - knots[0][right - 1]) / (knots[0][right] - knots[0][right - 1]);
		// Example: knots (2, 300) and (5, 270) at tenor 3 give share 1/3 and 300 + (270 - 300) / 3
		// = 290.
		return knots[1][right - 1] + share * (knots[1][right] - knots[1][right - 1]);
	}
}
