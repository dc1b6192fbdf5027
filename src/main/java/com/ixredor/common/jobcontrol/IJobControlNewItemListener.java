/*
 * Callback that is handed each Item a broadcaster sends.
 */
package com.ixredor.common.jobcontrol;

import com.ixredor.common.sets.Item;

public interface IJobControlNewItemListener {

	public void listen(Item item);
	
}
