package com.ixredor.common.sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * A subset map divides an input set into subsets by like values of
 * a selected tag.  The values of the tag need not be comparable,
 * but to sort by key one would normally include only Numerics or
 * Strings.
 */
@SuppressWarnings("serial")
public class SubsetMap extends LinkedHashMap<Object, MetricsSet> {

	/**
	 * Build mapping subsets from groupTag
	 * @param set set to subdivide
	 * @param groupTag tag to group by
	 */
	public SubsetMap(MetricsSet set, String groupTag) {
		// Items without the tag are left out. Keys are grouped by equals, so Integer 1 and Long 1
		// form separate subsets.
		for (Item item : set) {
			// check group tag presence
			if (!item.containsKey(groupTag)) continue;
			
			// find subset or create new one
			Object key = item.get(groupTag);
			MetricsSet subset = null;
			if (containsKey(key)) subset = get(key);
			else {
				subset = new MetricsSet();
				put(key, subset);
			}
			
			// add as a child in the subset
			subset.add(item);
		} 
	}

	/**
	 * All keys must be Comparable with one another, or the sort throws ClassCastException. A null
	 * key fails as well.
	 */
	public void sort(final MetricsSet.SortDirection sortDirection) {
		// get sort sign
		final int sortSign = (sortDirection == MetricsSet.SortDirection.ASCENDING ? 1 : -1);
		
		// put keys in a list and sort it
		ArrayList<Comparable> keyList = new ArrayList<Comparable>();
		for (Object key : keySet()) {
			keyList.add((Comparable) key);
		}
		
		// sort based on comparison
		Collections.sort(keyList, new Comparator<Comparable>() {
			public int compare(Comparable o1, Comparable o2) {
				return o1.compareTo(o2) * sortSign;
			}
		});
		
		// clone the map and order the entries appropriately
		SubsetMap oldMap = (SubsetMap) clone();
		clear();
		
		// put entries back into map in new order
		for (Object key : keyList) put(key, oldMap.get(key));
	}

	/**
	 * Never returns null. A missing key gives a new empty set that is not stored in the map.
	 */
	@Override
	public MetricsSet get(Object key) {
		MetricsSet ms = super.get(key);
		if (ms == null) return new MetricsSet();
		return ms;
	}
	
	
}
