package com.ixredor.common.calculator;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * A collection of bonds arranged by bond id, with sorting methods and convenience methods for import and export.
 *
 */
public class BondPortfolio extends LinkedHashMap<String, Bond>
{
	/**
	 * Orders bond entries per natural sort order.
	 */
	public void sort()
	{
		ArrayList<String> al = new ArrayList<String>();
		al.addAll(this.keySet());
		// Keys are sorted in natural String order.
		Collections.sort(al);
		
		// A shallow copy keeps the Bond references, so the values can be re-put after clear.
		BondPortfolio clone = (BondPortfolio) this.clone();
		
		this.clear();
		
		for (String a : al)
		{
			this.put(a, clone.get(a));
		}
	}
	
	/**
	 * Orders bond entries on the basis of the provided comparator.
	 * @param c
	 */
	public void sort(Comparator<Bond> c)
	{
		ArrayList<Bond> al = new ArrayList<Bond>();
		al.addAll(this.values());
		Collections.sort(al, c);
		
		BondPortfolio clone = (BondPortfolio) this.clone();
		this.clear();
		
		for (Bond b : al)
		{
			// Re-inserting in comparator order sets the iteration order, because LinkedHashMap
			// iterates in insertion order.
			this.put(b.id, clone.get(b.id));
		}
	}
	
	/**
	 * Returns a generic set containing all the items in this portfolio.
	 * @return
	 */
	public MetricsSet toMetricsSet()
	{
		MetricsSet result = new MetricsSet();
		for (Bond b : this.values())
		{
			result.add(b.toItem());
		}
		return result;
	}
	
	/**
	 * Replaces entries in this portfolio with entries in specified metrics set. 
	 * @param fromSet
	 */
	public void fromMetricsSet(MetricsSet fromSet)
	{
		this.clear();
		for (Item item : fromSet)
		{
			Bond b = new Bond();
			b.fromItem(item);
			// For duplicate ids the later item replaces the value but keeps the first entry's
			// position.
			this.put(b.id, b);
		}
	}
	
}
