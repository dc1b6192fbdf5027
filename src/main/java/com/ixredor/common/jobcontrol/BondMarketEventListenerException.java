package com.ixredor.common.jobcontrol;

import com.ixredor.common.broadcast.BroadcastException;

/**
 * Empty subclass, so this kind of broadcast failure can be caught separately.
 */
public class BondMarketEventListenerException extends BroadcastException {
	// nothing here. it is a tag
}
