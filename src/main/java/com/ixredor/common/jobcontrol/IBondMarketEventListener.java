/*
 * Receives a message kind and untyped parameter from each broadcaster.
 */
package com.ixredor.common.jobcontrol;

public interface IBondMarketEventListener extends IBondMarketEventListenerBroadcaster {

	public void listen(IBondMarketEventBroadcaster.BondMarketEventMsg msg, Object parm);
	
}
