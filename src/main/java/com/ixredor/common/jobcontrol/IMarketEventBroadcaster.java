/*
 * Contract for sending IMarketEvent objects to listeners registered as priority or ordinary. It
 * takes snapshot and streaming request strings in variable-length batches, and removeListener
 * returns a boolean.
 */
package com.ixredor.common.jobcontrol;

import com.ixredor.common.mapping.IMarketEvent;

public interface IMarketEventBroadcaster {

	public void addPriorityListener(IMarketEventListener l);
	
	public void addOrdinaryListener(IMarketEventListener l);
		
	public boolean removeListener(IMarketEventListener terminator);
	
	public void addSnapshotRequests(String... sRequests);
		
	public void addStreamingRequests(String... sRequests);
	
	public void removeStreamingRequests(String... sRequests);
	
	public void broadcast(IMarketEvent me);
	
}
