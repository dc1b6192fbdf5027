package com.ixredor.common.solr.command.add;

import com.ixredor.common.sets.Item;

import java.util.List;

/**
 * Provides a means of determining what to do if a problem is encountered 
 * when adding items to a server.
 *
 */
public interface AddPolicy {

	/**
	 * Indicates whether a partial add should continue after encountering a problem 
	 * adding items to the server.
	 * @param success The set of items successfully added to this server.
	 * @param failed The set of items that failed to be added to this server.
	 * @param remaining The remaining set of items to be added to this server.
	 * @return True if we should continue with the add, false if we should stop.
	 */
	public boolean continuePartialAdd(List<Item> success, List<Item> failed, List<Item> remaining);
	
}
