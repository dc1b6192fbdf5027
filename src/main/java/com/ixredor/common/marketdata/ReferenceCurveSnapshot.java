package com.ixredor.common.marketdata;

import com.ixredor.common.calendar.UtcIsoDateFormat;
import com.ixredor.common.sets.ValidationException;

import java.text.ParseException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReferenceCurveSnapshot
{
	private static final Logger log = LoggerFactory.getLogger(ReferenceCurveSnapshot.class); 

	public String id;
	public Date snaptime;

	public double[] tenor;
	public double[] yield;

	public double[] spread;
	
	/**
	 * @param snapshotText pipe separated text as follows: 
	 * 
	 * START-SNAPSHOT | id | snapshot time | records... | END-SNAPSHOT
	 * 
	 * Each record has five terms; the first is the tenor, the third the
	 * basis spread and the fifth the yield in percent.
	 * 
	 * The yield is divided by 100 here for use in discount factor
	 * calculations and other computations.
	 * 
	 * The spread is NOT divided by 100.
	 * 
	 * @throws ParseException 
	 * @throws ValidationException 
	 */
	public ReferenceCurveSnapshot (String snapshotText) throws ValidationException, ParseException
	{
		int i = 0;
		String[] parts = snapshotText.split("\\|");
		
		if (!parts[0].equals("START-SNAPSHOT") ||
			!parts[parts.length - 1].equals("END-SNAPSHOT"))
			throw new ValidationException("Invalid snapshot text; start or end token is missing.");

		this.id = parts[1];
		this.snaptime = new UtcIsoDateFormat().parse(parts[2]);

		// Four tokens are not records: start, id, time and end. For example, 14 parts give (14 -
		// 4) / 5 = 2 records.
		int nr = (parts.length - 4) /  5;
		this.tenor = new double[nr];
		this.yield = new double[nr];
		this.spread = new double[nr];
		
		/*
		 * Only the start and end tokens are validated above; the correct
		 * number of tokens between them is assumed to be present.
		 */
		
		for (int j = 3; j < parts.length - 1; j += 5)
		{
			// Records start at index 3. Within a record, offset 0 is the tenor, offset 2 the
			// spread and offset 4 the yield.
			this.tenor[i] = Double.parseDouble(parts[j]);
			this.spread[i] = Double.parseDouble(parts[j + 2]);
			// Percent to decimal, e.g. 4.25 becomes 0.0425.
			this.yield[i] = Double.parseDouble(parts[j + 4]) / 100.0;
			i++;
		}
	}
	
	/**
	 * Returns the yield defined by this curve interpolated for the given
	 * tenor.  Tenors outside the range of the curve get the yield of the
	 * nearest end point; an empty curve yields NaN.
	 * 
	 * The interpolation method used below is exponential interpolation
	 * of forward discount factors.
	 */
	public double getInterpolatedYield (double tenor)
	{
		
		double vFwd, vFwdY, vN;
		int i;
		
		try
		{
			if ((this.tenor == null) || (this.tenor.length == 0))
				return Double.NaN;
			
			if (tenor <= this.tenor[0])
				return this.yield[0];				// flat extrapolation below range
			
			if (tenor >= this.tenor[this.tenor.length-1])
				return this.yield[this.tenor.length-1];	// flat extrapolation above range
			
			// Tenors must be ascending. Both ends are handled above, so the loop stops with i of
			// at least 1 and the requested tenor inside (tenor[i-1], tenor[i]].
			for (i = 0; i < this.tenor.length; i++)
			{
				if (tenor <= this.tenor[i])
					break;
			}

			/*
			 * The tenor lies between this.tenor[i-1] and this.tenor[i].
			 */
			
			vFwd = 1 / Math.pow((1 + this.yield[i-1]), this.tenor[i-1]);

			// Discount factors at both end points; the next steps interpolate their logarithm
			// linearly in time.
			vFwdY = 1 / Math.pow((1 + this.yield[i]), this.tenor[i]);
			
			// The forward growth factor across the segment, spread per year (328-330) and applied
			// for the time elapsed from the lower point (332-334).
			vFwdY = vFwd / vFwdY;
			
			vN = 1 / (this.tenor[i] - this.tenor[i-1]);
			
			vFwdY = Math.pow(vFwdY, vN);
			
			vN = tenor - this.tenor[i-1];
			
			vFwdY = Math.pow(vFwdY, vN);
			
			vFwd = vFwd / vFwdY;
			
			// Dividing the lower discount factor by the partial forward gives the discount factor
			// at the tenor; inverting it gives the growth factor.
			vFwd = 1 / vFwd;
			
			vN = 1 / tenor;
			
			// Annualizes the growth factor. Example: 2% at 1y and 3% at 2y give about 2.67% at
			// 1.5y.
			vFwd = Math.pow(vFwd, vN);
			
			/*
			 * The rate is the effective annual rate.
			 */
			
			return (vFwd - 1);
		}
		catch (Exception e)
		{
			// Any failure, such as arrays of unequal length, is logged and NaN is returned.
			log.error ("Error when interpolating rates.", e);
			return Double.NaN;
		}	
	}
	
	public double getInterpolatedSpread (double tenor)
	{
		int i;
		
		try
		{
			if ((this.tenor == null) || (this.tenor.length == 0))
				return Double.NaN;
			
			if (tenor <= this.tenor[0])
				return this.spread[0];				// flat extrapolation below range
			
			if (tenor >= this.tenor[this.tenor.length-1])
				return this.spread[this.tenor.length-1];	// flat extrapolation above range
			
			for (i = 0; i < this.tenor.length; i++)
			{
				if (tenor <= this.tenor[i])
					break;
			}

			/*
			 * The tenor lies between this.tenor[i-1] and this.tenor[i].
			 */
			
			double span = this.tenor[i] - this.tenor[i - 1]; // in years
			double delta = (tenor - this.tenor[i-1]) / span;
			// Spreads are interpolated linearly. Example: 10 at 1y and 20 at 2y give 15 at 1.5y.
			return this.spread[i-1] + delta * (this.spread[i] - this.spread[i-1]);
		}
		catch (Exception e)
		{
			log.error ("Error when interpolating rates.", e);
			return Double.NaN;
		}	
	}

}
