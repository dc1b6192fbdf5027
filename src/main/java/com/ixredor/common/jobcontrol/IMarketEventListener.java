/*
 * Receives market events, plus a terminate call that carries a broadcaster.
 */
package com.ixredor.common.jobcontrol;

import com.ixredor.common.mapping.IMarketEvent;

public interface IMarketEventListener {

	public void listen(IMarketEvent me);

	public void terminate(IMarketEventBroadcaster terminator);

}
