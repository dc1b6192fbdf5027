package com.ixredor.tr.elektron.instruments;

import com.ixredor.common.mapping.adapters.thomsonreuters.BondMarketEvent;
import com.ixredor.common.sets.Item;

/**
 * Contains all of the objects created from a data packet (possibly both an Item
 * and a BondMarketEvent subclass).
 */
public class TranslationResult {
	private BondMarketEvent event = null;
	private Item item = null;
	
	public TranslationResult(Item item, BondMarketEvent event) {
		this.event = event;
		this.item = item;
	}
	public TranslationResult(Item item) {
		this(item, null);
	}
	public TranslationResult(BondMarketEvent event) {
		this(null, event);
	}
	
	public BondMarketEvent getEvent() {
		return event;
	}
	public void setEvent(BondMarketEvent event) {
		this.event = event;
	}
	public Item getItem() {
		return item;
	}
	public void setItem(Item item) {
		this.item = item;
	}
}
