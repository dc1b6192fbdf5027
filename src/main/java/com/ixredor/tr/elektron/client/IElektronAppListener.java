/*
 * Callback that receives each broadcast message type with its data, which may be null.
 */
package com.ixredor.tr.elektron.client;

public interface IElektronAppListener {
	public void listen(IElektronAppBroadcaster.ElektronMessageType messageType, Object data);
}
