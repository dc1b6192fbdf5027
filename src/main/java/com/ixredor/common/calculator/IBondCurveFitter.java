/*
 * Declares a curve fitter that loads bond market updates as commons-math weighted observed points,
 * can be seeded with credit-curve knots, fits the curve and evaluates it at a given x.
 */
package com.ixredor.common.calculator;

import com.ixredor.common.mapping.IBondMarketUpdate;

import java.util.Collection;
import java.util.List;

import org.apache.commons.math3.fitting.AbstractCurveFitter;
import org.apache.commons.math3.fitting.WeightedObservedPoints;

public interface IBondCurveFitter {
	AbstractCurveFitter getCurveFitter();
	void fit();
	double getY(double x);
	void setWeightedObservedPoints(Collection<IBondMarketUpdate> updates);
	WeightedObservedPoints getWeightedObservedPoints();
	void set(List<CreditCurve.Knot> knots);
	boolean accept(IBondMarketUpdate update);
}
