/*
 * Holds one scatter-plot series as a two-row array, plus its display name, colour, opacity, line
 * width and point size; ScatterPlotDataSet reads row 0 as x values and row 1 as y values.
 */
package com.ixredor.common.calculator;

public class ScatterPlotDataSeries {

	public static final int MAX_LINE_WIDTH=10;
	public static final int MAX_POINT_SIZE=10;
	private double[][] dataset;
	private String name;
	private String color;
	private double opacity;
	private int lineWidth;
	private int pointSize;
	
	public ScatterPlotDataSeries(double[][] dataset, String name, String color, double opacity, int lineWidth, int pointSize){
		this.dataset=dataset;
		this.name=name;
		this.color=color;
		this.opacity=opacity;
		this.lineWidth=lineWidth;
		this.pointSize=pointSize;
	}
	
	/**
	 * The series is empty when the dataset is null, has no rows, or every row has length zero.
	 */
	public boolean isEmpty(){
		if (dataset==null){
			return true;
		}
		for (double[] series : dataset){
			if (series.length>0){
				return false;
			}
		}
		return true;
		
	}
	
	public double[][] getDataset() {
		return dataset;
	}
	public void setDataset(double[][] dataset) {
		this.dataset = dataset;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public double getOpacity() {
		return opacity;
	}
	public void setOpacity(double opacity) {
		this.opacity = opacity;
	}
	public int getLineWidth() {
		return lineWidth;
	}
	public void setLineWidth(int lineWidth) {
		// Clamped to 0..10, so 15 becomes 10 and -3 becomes 0; the constructor stores its argument
		// unclamped.
		this.lineWidth = Math.max(Math.min(lineWidth, MAX_LINE_WIDTH), 0);
	}
	public int getPointSize() {
		return pointSize;
	}
	public void setPointSize(int pointSize) {
		// Same 0..10 clamp as the line width.
		this.pointSize = Math.max(Math.min(pointSize, MAX_POINT_SIZE), 0);
	}
	
	
}
