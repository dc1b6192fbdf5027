/*
 * Contract for registering and unregistering item listeners and sending a single Item to them.
 */
package com.ixredor.common.jobcontrol;

import com.ixredor.common.sets.Item;

public interface IJobControlNewItemBroadcaster {

	public void addJobControlNewItemListener(IJobControlNewItemListener ml);
		
	public void removeJobControlNewItemListener(IJobControlNewItemListener ml);
	
	public void broadcastJobControlNewItem(Item item);

}
