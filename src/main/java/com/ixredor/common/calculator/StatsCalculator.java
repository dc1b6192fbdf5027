package com.ixredor.common.calculator;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;

import java.util.ArrayList;

public class StatsCalculator {
		
	/** 
	 * Given a priori knowledge that target set contains outliers, returns the standard deviation 
	 * after discarding outliers.
	 * @param targetSet set to be reviewed, items must match format for comparisons in this method
	 * @param statKey name of the property within item forming the desired statistical comparison
	 * @param outlierCap Items outside of the mean multiplied by the outlierCap (and divided) up to the set
	 * size are considered outliers and discarded.
	 * @param populationOrSampleDeviation true for the sample deviation (n-1), false for the population deviation (n)
	 */
	@Deprecated
	public double stddev ( MetricsSet targetSet, String statKey, double outlierCap, boolean populationOrSampleDeviation ){
		// Items without a double under statKey are skipped.
		ArrayList<Double> entries= new ArrayList<Double>();
		for (Item entry : targetSet){
			if (entry.hasDouble(statKey)){
				entries.add(entry.getDouble(statKey));
			}
		}
		
		int size=entries.size();
		if (size==0){
			return Double.NaN;
		}
		if (size==1){
			return 0;
		}
		double totalValue=0;
		for (Double value : entries){
			totalValue=totalValue+value;
		}
		double meanSet=totalValue/size;
		ArrayList<Double> entriesWithoutOutliers=new ArrayList<Double>();
		totalValue=0;
		for (Double value : entries){
			// Bounds are exclusive: with a mean of 10 and a cap of 2, only values strictly between
			// 5 and 20 are kept.
			if (value<meanSet*outlierCap && value>meanSet/outlierCap){
				entriesWithoutOutliers.add(value);
				totalValue=totalValue+value;
			}
		}
		size=entriesWithoutOutliers.size();
		// NaN when every value was discarded as an outlier, and 0 when only one value remains.
		if (size==0){
			return Double.NaN;
		}
		if (size==1){
			return 0;
		}
		// The deviation is measured around the mean of the kept values, not the original mean.
		meanSet=totalValue/size;
		double sumSquares=0;
		for (int i=0; i<size; i++){
			Double diff=Double.valueOf(entriesWithoutOutliers.get(i))-meanSet;
			sumSquares=sumSquares+diff*diff;
		}
		double variance;
		if (populationOrSampleDeviation){
			//denominator uses the number of values minus 1 (sample deviation)
			variance= sumSquares/(size-1);
		}
		else{
			//denominator uses the number of values (population deviation)
			variance= sumSquares/size;
		}
		return Math.sqrt(variance);
	}
}
