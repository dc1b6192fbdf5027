package com.ixredor.tr.elektron.mapping;

import com.ixredor.common.mapping.adapters.thomsonreuters.IBenchmarkCurve;
import com.ixredor.common.mapping.adapters.thomsonreuters.TrBenchmarkCurve;
import com.ixredor.common.marketdata.Point;
import com.ixredor.tr.elektron.FeedTestSupport;
import com.reuters.rfa.standin.MarketDataSource;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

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
		IBenchmarkCurve curve = map.getCurve(TrBenchmarkCurve.DEV);

		FeedTestSupport.await(() -> curve.isReady() && curve.getSnapshot().size() == 3, "the bonds of both chain links");
		assertEquals(List.of("DE10YT=RR", "DE2YT=RR", "DE5YT=RR"), curve.getRicList());
		List<Point> points = curve.getSnapshot();
		assertEquals(2.10, points.get(0).getRate(), 1e-9);
		assertEquals(2.70, points.get(2).getRate(), 1e-9);
		double between = (points.get(0).getTerm() + points.get(1).getTerm()) / 2;
		assertEquals(2.25, curve.interpolate(between), 1e-9);

		FeedTestSupport.edit(data, "RT_YIELD_1=2.40", "RT_YIELD_1=2.60");
		FeedTestSupport.await(() -> Math.abs(curve.interpolate(between) - 2.35) < 1e-9, "the repriced 5Y point");
		assertTrue(map.status().contains("DE5YT=RR"));
	}
}
