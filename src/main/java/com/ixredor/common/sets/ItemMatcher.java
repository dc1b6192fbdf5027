/*
 * Pairwise test of whether two items match; MatcherMap passes its representative item first.
 */
package com.ixredor.common.sets;

public interface ItemMatcher {

	public boolean matches(Item a, Item b);
	
}
