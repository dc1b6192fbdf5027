/*
 * accept tests whether an Item is relevant, and newEvent builds a BondMarketEvent from an Item.
 */
package com.ixredor.common.mapping;

import com.ixredor.common.mapping.adapters.thomsonreuters.BondMarketEvent;
import com.ixredor.common.sets.Item;

public interface IBondMarketEventAdapter {

	boolean accept(Item event);
	BondMarketEvent newEvent(Item event);
	
}
