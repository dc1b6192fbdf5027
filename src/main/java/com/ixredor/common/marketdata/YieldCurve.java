package com.ixredor.common.marketdata;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A yield curve, represented as a list of {maturity, yield} points which can be interpolated.
 */
public class YieldCurve extends ArrayList<Point>  
{	
	/**
	 * Only add(Point) clears this flag. Points inserted through other list methods do not trigger
	 * a re-sort.
	 */
	private boolean sorted = false;
	
	/**
	 * @return the yield for the given maturity
	 */
	public double interpolate(int years, int months)
	{
		return interpolate(years + months / 12.0);
	}
		
	/**
	 * @return the yield for the given maturity
	 */
	public double interpolate(double maturity)
	{
		// Sorts by the natural order of Point.
		if (!sorted)
		{
			Collections.sort(this);
			sorted = true;
		}
		
		Point lastPoint = null, p;
		double x,x0,x1,y0,y1;
		
		for (int j=0;j < this.size();j++)
		{
			p = this.get(j);
			// Takes the first point with a term strictly greater than the maturity. An exact match
			// falls through and interpolates to that point's own rate. Example: (1y, 2%) and (2y,
			// 3%) give 2.5% at 1.5y.
			if ((x1=p.getTerm()) > maturity)
			{
				if (j == 0)
				{
					/* flat extrapolation */
					y1 = p.getRate();
					return y1;		
				}
				else
				{
					/* linear interpolation */
					
					y0 = lastPoint.getRate();
					y1 = p.getRate();
					
					x0 = lastPoint.getTerm();
					x1 = p.getTerm();
					
					x = maturity;
					
					y1 = y0+(x-x0)/(x1-x0)*(y1-y0);
					return y1;								
				}
			}
			
			lastPoint = p;
		}
		
		// Beyond the last term the last rate is used. An empty curve makes get(-1) throw
		// IndexOutOfBoundsException.
		return get(size()-1).getRate();
	}
	
	@Override
	public boolean add(Point point)
	{
		sorted = false;
		return super.add(point);
	}
}
