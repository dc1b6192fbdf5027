package com.ixredor.common.jobcontrol;

import com.ixredor.common.broadcast.BroadcastException;

/**
 * Empty subclass, so item-listener failures can be caught apart from other broadcast failures.
 */
public class JobControlNewItemListenerException extends BroadcastException {
	// nothing here. it is a tag
}
