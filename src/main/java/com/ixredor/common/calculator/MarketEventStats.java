/*
 * Summarizes a list of bond market events one field at a time. Numeric fields are gathered from
 * each event whose value is set and handed to the inner Stats class, which derives max, min, mean,
 * median and standard deviation. Text fields are gathered into a set of distinct values. The list
 * is kept by reference, not copied.
 */
package com.ixredor.common.calculator;

import com.ixredor.common.mapping.adapters.thomsonreuters.BondMarketEvent;
import com.ixredor.common.sets.ValidationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;

public class MarketEventStats
{
	public enum Field
	{
		INSTRUMENT_ID,
		SIZE,
		TENOR,
		PRICE,
		YIELD,
		SPREAD,
		DEALER_COUNT,
		SOURCE,
		EXCHANGE,
		TYPE,
		SECTOR,
		SUBSECTOR
	}
	
	public class Stats
	{
		public double max = Double.NaN;
		public double min = Double.NaN;
		public double mean = Double.NaN;
		public double median = Double.NaN;
		public double std = Double.NaN;
		public double[] vals;
		
		public int count()
		{
			if (vals == null) { return 0; }
			else
			{
				return vals.length;
			}
		}
		
		Stats(ArrayList<Double> vals)
		{
			try
			{
				if (vals.size() == 0) { throw new ValidationException("no data"); }
				// Sorts the caller's list in place. The median is read before NaN and MAX_VALUE
				// entries are dropped, and for an even count the upper middle is taken, so
				// [4,1,3,2] sorts to [1,2,3,4] and gives 3.
				Collections.sort(vals);
				median = vals.get(vals.size() / 2);
				ArrayList<Double> clean = new ArrayList<Double>();
				double sum = 0;
				for (Double d : vals)
				{
					// If every entry is NaN or MAX_VALUE, vals stays null and count() reports 0.
					if (!d.isNaN() && d != Double.MAX_VALUE)
					{
						max = (Double.isNaN(max) ? d : Math.max(max, d));
						min = (Double.isNaN(min) ? d : Math.min(min, d));
						sum += d;
						clean.add(d);
					}
				}
				if (clean.size() > 0)
				{
					mean = sum / clean.size();
					this.vals = new double[clean.size()];
					for (int i = 0; i < clean.size(); i++)
					{
						this.vals[i] = clean.get(i);
					}
					StandardDeviation std = new StandardDeviation();
					// The commons-math StandardDeviation default divides by n − 1 and gives 0 for
					// a single value.
					this.std = std.evaluate(this.vals, mean);
				}
			}
			catch (Exception ex)
			{
				// An empty input reaches this block through the thrown ValidationException, so
				// callers get NaN statistics rather than an exception.
				mean = max = min = median = std = Double.NaN;
				this.vals = new double[0];
			}
		}
		
		public boolean isEmpty()
		{
			return (vals != null && vals.length > 0 ? false : true);
		}
	}

	private ArrayList<BondMarketEvent> events;

	public MarketEventStats(ArrayList<BondMarketEvent> events)
	{
		this.events = events;
	}
	
	public int count()
	{
		return events.size();
	}
	
	public Stats getStats(Field field)
		throws ValidationException
	{
		ArrayList<Double> vals = new ArrayList<Double>();
		for (BondMarketEvent event : events)
		{
			// The field is checked inside the loop, so an unsupported field throws only when there
			// is at least one event; with no events an empty Stats comes back.
			switch(field)
			{
			case SIZE:
				if (event.isSet(event.size))
				{
					vals.add(event.size);
				}
				break;
			case YIELD:
				if (event.isSet(event.yield))
				{
					vals.add(event.yield);
				}
				break;
			case SPREAD:
				if (event.isSet(event.spread))
				{
					vals.add(event.spread);
				}
				break;
			case DEALER_COUNT:
				if (event.isSet(event.dealerCount))
				{
					vals.add((double)event.dealerCount);
				}
				break;
			case PRICE:
				if (event.isSet(event.price))
				{
					vals.add(event.price);
				}
				break;
			case TENOR:
				if (event.isSet(event.tenor))
				{
					vals.add(event.tenor);
				}
				break;
			default:
				throw new ValidationException("Cannot compute stats for field: " + field.name());
			}
		}
		Stats stats;
		return (stats = new Stats(vals));
	}
	
	public HashSet<String> getUniqueValues(Field field)
		throws ValidationException
	{
		HashSet<String> vals = new HashSet<String>();
		// Here the field is checked before looping, so any field other than the six listed throws
		// even for an empty list; a null attribute enters the set as a single null.
		switch(field)
		{
		case INSTRUMENT_ID:
			for (BondMarketEvent event : events)
			{	vals.add(event.instrument_id); }
			break;
		case EXCHANGE:
			for (BondMarketEvent event : events)
			{	vals.add(event.exchange); }
			break;
		case SOURCE:
			for (BondMarketEvent event : events)
			{	vals.add(event.source); }
			break;
		case TYPE:
			for (BondMarketEvent event : events)
			{	vals.add(event.type); }
			break;
		case SECTOR:
			for (BondMarketEvent event : events)
			{	vals.add(event.sector); }
			break;
		case SUBSECTOR:
			for (BondMarketEvent event : events)
			{	vals.add(event.subsector); }
			break;
		default:
			throw new ValidationException("Cannot extract unique values for: " + field.name());
		}
		return vals;
	}
}
