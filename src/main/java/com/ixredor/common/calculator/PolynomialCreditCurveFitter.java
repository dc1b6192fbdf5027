/*
 * Fits a polynomial curve of spread against tenor to bond market updates and writes fitted spreads
 * onto curve knots. setWeightedObservedPoints loads and filters the observations and clears any
 * cached fit. fit() runs the commons-math polynomial least-squares fitter once and caches its
 * coefficients; getY and set call fit() when they need it. Observations, coefficients and the
 * fitter are instance state, so new points must be loaded before values are read.
 */
package com.ixredor.common.calculator;

import com.ixredor.common.mapping.IBondMarketUpdate;
import com.ixredor.common.sets.ValidationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.commons.math3.fitting.AbstractCurveFitter;
import org.apache.commons.math3.fitting.PolynomialCurveFitter;
import org.apache.commons.math3.fitting.WeightedObservedPoints;

public class PolynomialCreditCurveFitter implements IBondCurveFitter {

	public static final int DEFAULT_DEGREE = 5;
	public static final double MAX_TENOR_YEARS = 30;
	public static final double MIN_TENOR_YEARS = 1;
	public static final double MAX_SPREAD_BP = 900;
	public static final double MIN_SPREAD_BP = 0;
	public static final int OBSERVATIONS_LIMIT = 100;


	/**
	 * Created on first use by getCurveFitter, with the degree fixed at construction.
	 */
	private  PolynomialCurveFitter curveFitter;
	private int degree;
	/**
	 * Coefficients in ascending power order; null means no fit is cached.
	 */
	private double[] coefficients;
	private  WeightedObservedPoints observedPoints;
	
	public PolynomialCreditCurveFitter(int degree){
		this.degree=degree;
		
	}
	
	public PolynomialCreditCurveFitter(){
		this.degree=DEFAULT_DEGREE;
	}

	@Override
	public AbstractCurveFitter getCurveFitter() {
		if (curveFitter==null){
			curveFitter =PolynomialCurveFitter.create(degree);
		}
		return curveFitter;
	}
	
	@Override 
	public void setWeightedObservedPoints(Collection<IBondMarketUpdate> points){
		observedPoints=new  WeightedObservedPoints();
		coefficients=null;
		ArrayList<IBondMarketUpdate> pointsSortable=new ArrayList<IBondMarketUpdate>();
		pointsSortable.addAll(points);
		//most recent trades first
		Collections.sort(pointsSortable,new Comparator<IBondMarketUpdate>() {
			@Override
			public int compare(IBondMarketUpdate o1, IBondMarketUpdate o2) {
				return -1*o1.getTradeTime().compareTo(o2.getTradeTime());
			}
		});
		// The 100 most recent updates are taken before filtering, so rejected points still count
		// toward the limit: with 150 updates and 20 of the newest 100 rejected, 80 observations
		// remain.
		for (int i=0;i<Math.min(pointsSortable.size(), OBSERVATIONS_LIMIT);i++){
			IBondMarketUpdate point = pointsSortable.get(i);
			double x=point.getTenor();
			double y=point.getSpread();
			if (accept(point)){
				// Each point is added with weight 1.
				observedPoints.add(x,y);
			}
		}
	}
	
	@Override
	public boolean accept(IBondMarketUpdate point){
		double tenor=point.getTenor();
		double y=point.getSpread();
		
		if (Double.isNaN(tenor)){return false;}
		if (Double.isNaN(y)){return false;}
		// The bounds are inclusive: tenors of 1 and 30 and spreads of 0 and 900 pass.
		if (tenor>MAX_TENOR_YEARS){return false;}
		if (tenor<MIN_TENOR_YEARS){return false;}
		if (y>MAX_SPREAD_BP){return false;}
		if (y<MIN_SPREAD_BP){return false;}
		return true;
	}

	@Override
	@SneakyThrows
	public void fit(){
		if (coefficients==null){
			if ((observedPoints==null) || (observedPoints.toList().size()==0)){
				throw new ValidationException("Cannot fit curve: no observations.");
			}
			coefficients = getCurveFitter().fit(observedPoints.toList());
		}	
	}
	
	@Override
	public double getY(double x){
		fit();
		double y=0;
		// Sums c0 + c1*x + c2*x^2 and so on; for coefficients {1,2,3} and x=2 this gives
		// 1+4+12=17.
		for (int i=0; i<coefficients.length; i++){
			y=y+coefficients[i]*Math.pow(x, i);
		}
		return y;
	}
	
	@Override
	public WeightedObservedPoints  getWeightedObservedPoints(){
		return observedPoints;
	}

	@Override
	public void set(List<CreditCurve.Knot> knots) {
		double x;
		double y;
		double yPrevious=-1*Double.MAX_VALUE;
		for (CreditCurve.Knot knot: knots){
			x=knot.getTenor();
			y=getY(x);
			//spread is not allowed to fall below the previous knot's fitted value
			knot.setSpread(Math.max(y,yPrevious));
			// yPrevious keeps the raw fitted value, not the floored one, so fitted values 10, 8, 7
			// become 10, 10, 8.
			yPrevious=y;
		}
	}
	

}
