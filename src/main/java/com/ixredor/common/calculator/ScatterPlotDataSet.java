package com.ixredor.common.calculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/***
 * ScatterPlotDataSet represents a set of scatter plot series for use with an AnalyticScatterPlot widget. 
 * According to google javascript documentation requirements, each series should have the same domain values in x: 
 * 
 *   data.addRows([
[ 37.8,  80.8,  41.8],
[ 30.9,   .1,  11.3],
[ 25.4,  22.8,   5.5],
[ 11.7,  10.3,   8.7],
[ 11.9,  31.6,  10.7],
[ 8.8,  39.6,  10.1],
[ 7.6,  28.5,  21.4],
[ 12.8,  10.3,  27.1],
[ 13.6,   5.4,  12.0]])
;
 * this means we cannot simply define a collection of scatterplot series(ScatterPlotDataSeries). We should instead
 * provide methods to administer the list of points and feed it to the scatterPlot widget as required.
 * 
 *
 */
public class ScatterPlotDataSet extends ArrayList<ScatterPlotDataSeries> {
	
	
	
	/**
	 * Output is the header row, then one row per distinct x in ascending order. If series A has
	 * {1→5} and series B has {2→7}, the rows are [1.0,5.0,null] and [2.0,null,7.0].
	 */
	public String getJsDataTable(){
		StringBuilder sb=new StringBuilder();
		//append the series labels
		sb.append(this.getJsSeriesNames());
		//append the series values
		
		//build the consolidated rows
		
		ArrayList<Double> setOfXValues=this.getSetOfXValues();
		ArrayList<HashMap<Double, Double>> xyPointMaps=this.getXyPointMaps();
		// Column 0 is x, followed by one column per non-empty series. Header names follow the same
		// order because both skip empty series.
		Double[][] consolidatedRows=new Double[setOfXValues.size()][xyPointMaps.size()+1];
		
		for(int i=0; i<setOfXValues.size(); i++){
			Double x=setOfXValues.get(i);
			consolidatedRows[i][0]=x;
			for (int j=0; j<xyPointMaps.size();j++){
				HashMap<Double, Double> xyPointMap = xyPointMaps.get(j);
				consolidatedRows[i][j+1]=xyPointMap.get(x);
				
			}
		}
		
		//then build the consolidated tables
		for (int i=0; i<consolidatedRows.length;i++){
			sb.append("[");
			for(int j=0; j<consolidatedRows[i].length; j++){
				sb.append(consolidatedRows[i][j]);
				if (j<consolidatedRows[i].length-1){
					sb.append(",");
				}
			}
			// The last row gets no trailing comma.
			if (i<consolidatedRows.length-1){
				sb.append("],\n");
			}
			else{
				sb.append("]\n");
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Equal x values from different series collapse into one row.
	 */
	public ArrayList<Double> getSetOfXValues(){
		HashSet<Double> xValuesSet=new HashSet<Double>();
		for (ScatterPlotDataSeries plotDataSeries: this){
			double[][] xyPoints= plotDataSeries.getDataset();
			if (xyPoints!=null && xyPoints.length>0){
				for (int i=0; i<xyPoints[0].length;i++){
					xValuesSet.add(new Double(xyPoints[0][i]));
				}
			}
		}
		ArrayList<Double> xValuesList = new ArrayList<Double>();
		xValuesList.addAll(xValuesSet);
		Collections.sort(xValuesList);
		return xValuesList;
	}
	
	public ArrayList<HashMap<Double,Double>> getXyPointMaps(){
		ArrayList<HashMap<Double,Double>> xyPointMaps = new ArrayList<HashMap<Double,Double>>();
		for (ScatterPlotDataSeries plotDataSeries: this){
			if (!plotDataSeries.isEmpty()){
				double[][] xyPoints= plotDataSeries.getDataset();
				HashMap<Double,Double> xyPointMap = new HashMap<Double,Double>();
				if (xyPoints.length>0){
					for (int i=0; i<xyPoints[0].length;i++){
						// If a series repeats an x, the later y overwrites the earlier one.
						xyPointMap.put(new Double(xyPoints[0][i]),new Double(xyPoints[1][i]));
					}
				}
				xyPointMaps.add(xyPointMap);
			}
		}
		return xyPointMaps;
	}

	
	public String getJsSeriesNames(){
		StringBuilder sb=new StringBuilder();
		sb.append("['x'");
		for (ScatterPlotDataSeries plotDataSeries: this){
			if(!plotDataSeries.isEmpty()){
				sb.append(",'");
				sb.append(plotDataSeries.getName());
				sb.append("'");
				
			}
			
		}
		sb.append("],\n");
		return sb.toString();
	}
	
	/**
	 * Spec entries follow the same order as the data columns, with commas only between entries.
	 */
	public String getJsSeriesSpecs(){
		StringBuilder sb=new StringBuilder();
		sb.append("series:[");
		boolean addComma=false;
		for (ScatterPlotDataSeries plotDataSeries: this){
			if (!plotDataSeries.isEmpty()){
				if (addComma){
					sb.append(",");
				}
				addComma=true;
				sb.append("{");
				sb.append("color:");
				sb.append("'");
				sb.append(plotDataSeries.getColor());
				sb.append("'");
				sb.append(", ");
				sb.append(" pointSize:");
				sb.append(plotDataSeries.getPointSize());
				sb.append(", ");
				sb.append("lineWidth:");
				sb.append(plotDataSeries.getLineWidth());
				sb.append("}");
			}
			
		}
		sb.append("],");
		return sb.toString();
		
	}
}
