/*
 * Contract for sending typed messages, optionally with a data object, to registered listeners, and
 * for adding and removing those listeners.
 */
package com.ixredor.tr.elektron.client;

public interface IElektronAppBroadcaster {

	public enum ElektronMessageType {NEW_RESPONSE_MSG, STOP_APP};
	
	public void broadcast(ElektronMessageType messageType);

	public void broadcast(ElektronMessageType messageType, Object data);

	public void addListener(IElektronAppListener listener);

	public void removeListener(IElektronAppListener listener);

}
