/*
 * A test model that reads the BondMarketEvent from its input result's addendum and sets the
 * event's benchmark yield to a fixed 4.0 and its spread. It returns the input set unchanged as its
 * result. The feed test names it in a group's model element.
 */
package com.ixredor.tr.elektron;

import com.ixredor.common.broadcast.EventBroadcaster;
import com.ixredor.common.mapping.BondMarketModelAddendum;
import com.ixredor.common.mapping.adapters.thomsonreuters.BondMarketEvent;
import com.ixredor.common.models.Model;
import com.ixredor.common.models.Result;

/**
 * A feed model for the tests: it prices the event of its addendum against a flat 4% benchmark.
 */
public class BenchmarkSpreadModel extends Model
{
	static final double BENCHMARK_YIELD = 4.0;

	@Override
	protected Result execute() throws Exception
	{
		BondMarketEvent event = ((BondMarketModelAddendum) getInputResult().getAddendum()).getEvent();
		event.benchmark_yield = BENCHMARK_YIELD;
		// When yields are in percent, (yield − 4.0) × 100 gives the spread in basis points: a
		// yield of 5.25 gives 125.0, as the feed test expects.
		event.spread = (event.yield - BENCHMARK_YIELD) * 100;
		return new Result(getInputResult().getSet());
	}

	@Override
	protected EventBroadcaster.DisplayType getDisplayType()
	{
		return null;
	}

	@Override
	public String usage()
	{
		return "-addendum";
	}

	@Override
	public String getDescription()
	{
		return "Spread of a bond market event over a flat benchmark.";
	}

	@Override
	public String getTitle()
	{
		return "Benchmark spread";
	}
}
