package com.ixredor.common.solr.search;

import java.util.ArrayList;

/**
 * Collects search failures from tasks running on several threads. Each method synchronizes so
 * tasks can add while others read the size.
 */
public final class ErrorList {
	private ArrayList<SearchException> errors = new ArrayList<SearchException>();
	
	/**
	 * Constructor
	 */
	public ErrorList() {}
	
	/**
	 * Method add.
	 * @param error SearchException
	 */
	public final synchronized void add(SearchException error) {
		this.errors.add(error);
	}
	
	/**
	 * Method size.
	 * @return int
	 */
	public final synchronized int size() {
		return this.errors.size();
	}
	
	/**
	 * Method get.
	 * @param index int
	 * @return SearchException
	 */
	public final synchronized SearchException get(int index) {
		return this.errors.get(index);
	}
}
