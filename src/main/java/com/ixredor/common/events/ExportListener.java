package com.ixredor.common.events;

import com.ixredor.common.broadcast.Broadcaster;
import com.ixredor.common.index.BuilderException;

/**
 * Listens to an export: told of each new item and of the end of the export.
 */
public interface ExportListener {

	/**
	 * Handles one event of an export.
	 * 
	 * @param event the event
	 * @param eventDetails the new item for NEW_ITEM, else null
	 * @throws BuilderException if the listener cannot handle the event
	 */
	public void handle(Broadcaster.ExportEvent event, Object eventDetails) throws BuilderException;

}
