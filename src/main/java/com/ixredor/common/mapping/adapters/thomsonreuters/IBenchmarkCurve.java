/*
 * Declares a benchmark curve's operations: its RIC chain and list, tenor interpolation, point
 * snapshots, readiness, HTML rendering and RICs whose initial events are missing.
 */
package com.ixredor.common.mapping.adapters.thomsonreuters;

import com.ixredor.common.marketdata.Point;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A benchmark curve built from a chain of RICs.
 **/
public interface IBenchmarkCurve {
    public String getRicChain();

    public ArrayList<String> getRicList();

    public double interpolate(int tenorInMonths, int dateInMillis);

    public double interpolate(double tenorInMonths);

    public ArrayList<Point> getSnapshot();

    public boolean isStaticSnapshot();

    public boolean isReady();

    public String toHtml();

    public HashSet<String> getMissingInitialEvents();

    public boolean hasMissingInitialEvents();
}
