/*
 * Checks that BenchmarkCurveMap builds the DEV curve by following a RIC chain across two links to
 * three bonds, takes their yields as points, interpolates between them and reprices when a yield
 * changes. Before the DEV curve is fetched, a curve over a plain RIC set is created and an
 * ordinary listener is registered on ElektronConnection. The listener collects RicChain request
 * ids, which shows that chain events still reach other listeners.
 */
package com.ixredor.tr.elektron.mapping;

import com.ixredor.common.jobcontrol.IMarketEventBroadcaster;
import com.ixredor.common.jobcontrol.IMarketEventListener;
import com.ixredor.common.mapping.IMarketEvent;
import com.ixredor.common.mapping.adapters.thomsonreuters.IBenchmarkCurve;
import com.ixredor.common.mapping.adapters.thomsonreuters.TrBenchmarkCurve;
import com.ixredor.common.marketdata.Point;
import com.ixredor.tr.elektron.FeedTestSupport;
import com.reuters.rfa.standin.MarketDataSource;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BenchmarkCurveMapTest
{
	@AfterEach
	void tearDown() throws Exception
	{
		FeedTestSupport.stopConnection();
		MarketDataSource.find("localhost", 14002).stop();
	}

	@Test
	void curveFollowsItsChainAndInterpolatesTheLiveYields(@TempDir Path dir) throws Exception
	{
		File data = FeedTestSupport.startSource("market.txt", dir);
		BenchmarkCurveMap map = BenchmarkCurveMap.getInstance("localhost");
		// Beside a curve of a RIC set, every link of the chain still reaches the other listeners.
		map.createCurve("set", Set.of("XYZ=FINR"));
		Set<String> links = ConcurrentHashMap.newKeySet();
		// A set keyed by request id counts each chain link once, however many RicChain events it
		// sends.
		ElektronConnection.getInstance().addOrdinaryListener(new IMarketEventListener()
		{
			@Override
			public void listen(IMarketEvent event)
			{
				if (event instanceof RicChain)
				{
					links.add(((RicChain) event).getRequestId());
				}
			}

			@Override
			public void terminate(IMarketEventBroadcaster broadcaster)
			{
			}
		});
		IBenchmarkCurve curve = map.getCurve(TrBenchmarkCurve.DEV);

		// Waits for three points, because the three bonds arrive through two chain links.
		FeedTestSupport.await(() -> curve.isReady() && curve.getSnapshot().size() == 3, "the bonds of both chain links");
		// Compared as strings, DE10YT=RR sorts before DE2YT=RR.
		assertEquals(List.of("DE10YT=RR", "DE2YT=RR", "DE5YT=RR"), curve.getRicList());
		assertEquals(2, links.size(), links.toString());
		List<Point> points = curve.getSnapshot();
		assertEquals(2.10, points.get(0).getRate(), 1e-9);
		assertEquals(2.70, points.get(2).getRate(), 1e-9);
		// This is the midpoint of the first two terms, so linear interpolation should give (2.10 +
		// 2.40) / 2 = 2.25.
		double between = (points.get(0).getTerm() + points.get(1).getTerm()) / 2;
		assertEquals(2.25, curve.interpolate(between), 1e-9);

		// Repricing the middle point to 2.60 moves the same midpoint to (2.10 + 2.60) / 2 = 2.35.
		FeedTestSupport.edit(data, "RT_YIELD_1=2.40", "RT_YIELD_1=2.60");
		FeedTestSupport.await(() -> Math.abs(curve.interpolate(between) - 2.35) < 1e-9, "the repriced 5Y point");
		assertTrue(map.status().contains("DE5YT=RR"));
	}
}
