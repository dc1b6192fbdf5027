package com.ixredor.common.broadcast;

import com.ixredor.common.events.ExportListener;
import com.ixredor.common.index.BuilderException;

//
//                                       Export broadcaster
//   -----------------------------------------------------------------------------------------------------------------------
//   A job that exports items tells its listeners of each new item and of the end of the export.
//   -----------------------------------------------------------------------------------------------------------------------
//

public interface Broadcaster {

	/**
	 * Events of an export.
	 */
	public enum ExportEvent {
		NEW_ITEM, DONE
	}

	/**
	 * Adds a listener; adding one already present has no effect.
	 */
	public void addListener(ExportListener listener);

	/**
	 * Removes a listener; removing one never added does nothing.
	 */
	public void removeListener(ExportListener listener);

	/**
	 * Broadcasts an event to all listeners.
	 * 
	 * @param event the event
	 * @param eventDetails optional details, such as the new item
	 * @throws BuilderException if a listener fails
	 */
	public void broadcast(ExportEvent event, Object eventDetails) throws BuilderException;

}
