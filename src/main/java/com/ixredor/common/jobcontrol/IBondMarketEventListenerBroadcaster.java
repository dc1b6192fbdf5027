package com.ixredor.common.jobcontrol;

/**
 * Marker interface just used for typing in using classes
 *
 */
public interface IBondMarketEventListenerBroadcaster {
	// marker interface
}
