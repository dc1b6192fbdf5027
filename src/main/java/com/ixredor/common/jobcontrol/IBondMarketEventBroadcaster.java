/*
 * Contract for publishing bond-market messages: listeners register and unregister, and broadcast
 * sends a message kind with an untyped parameter.
 */
package com.ixredor.common.jobcontrol;

public interface IBondMarketEventBroadcaster extends IBondMarketEventListenerBroadcaster  {

	enum BondMarketEventMsg {
		NEW_BROADCASTER,
		NEW_EVENTS,
		NEW_EVENT,
		NEW_ITEM,
	}

	public void addListener(IBondMarketEventListener ml);
		
	public void removeListener(IBondMarketEventListener ml);
	
	public void broadcast(BondMarketEventMsg msg, Object parm);

}
