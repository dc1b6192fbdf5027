package com.ixredor.common.broadcast;

//
//                                       Basic broadcast listener 
//                                          
//   -----------------------------------------------------------------------------------------------------------------------
//   This is the listener object that is notified when the broadcaster broadcasts.
//
//   onEvent receives the alert type of each broadcast.
//   -----------------------------------------------------------------------------------------------------------------------
//   

public interface BroadcastListener {

	/**
	 * Called once per broadcast, either from a scheduled job for asynchronous broadcasts or on the
	 * UI thread for synchronous ones.
	 */
	public void onEvent(EventBroadcaster.AlertType alert);

}
