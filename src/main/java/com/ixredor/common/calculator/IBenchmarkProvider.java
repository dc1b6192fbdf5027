/*
 * Declares a provider of benchmark bond quotes keyed by string, offering lookup of the quote at or
 * above a tenor, an interpolated yield for any tenor, serialization and a debug status.
 */
package com.ixredor.common.calculator;

import com.ixredor.common.mapping.IBondMarketUpdate;

import java.util.ArrayList;
import java.util.Map;

public interface IBenchmarkProvider 
{
	enum InterpolationMethod { LINEAR, MATURITY_GTE };
	
	Map<String,IBondMarketUpdate> getBenchmarks();
	boolean hasCompleteSetOfQuotes();
	IBondMarketUpdate getBenchmarkEventTenorGTE(double tenor);
	double getInterpolatedBenchmarkYield(double tenor);
	ArrayList<IBondMarketUpdate> getBenchmarkEvents();
	String getId();

	String serialize();
	InterpolationMethod getBenchmarkInterpolationMethod();

	String debugStatus();
}
