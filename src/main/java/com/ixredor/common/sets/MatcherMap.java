package com.ixredor.common.sets;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Groups items of one or more MetricsSets under representative
 * items (map keys); an item is added to the subset of every
 * representative it matches, or becomes a new representative
 * if it matches none
 */
public class MatcherMap extends LinkedHashMap<Item, MetricsSet> {
	
	/**
	 * An item matching several representatives joins each of their subsets, so subsets can
	 * overlap. Each representative is also the first member of its own subset.
	 */
	public MatcherMap(ItemMatcher matcher, MetricsSet ... sets) {
		// loop over sets, items, representatives for matches
		for (MetricsSet set : sets) {
			for (Item item : set) {
				boolean matchFound = false;
				for (Item repItem : keySet()) {
					if (matcher.matches(repItem, item)) {
						matchFound = true;
						MetricsSet repSet = get(repItem);
						repSet.add(item);
					}
				}
				
				// take item as representative if no match found
				if (!matchFound) {
					MetricsSet subSet = new MetricsSet();
					subSet.add(item);
					put(item, subSet);
				}
			}
		}
	}
	
	public MatcherMap(ItemMatcher matcher, ArrayList<MetricsSet> sets) {
		this (matcher, sets.toArray(new MetricsSet [sets.size()]));
	}
	
}
