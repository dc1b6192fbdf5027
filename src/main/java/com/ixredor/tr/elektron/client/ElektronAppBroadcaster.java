/*
 * Keeps a set of listeners and hands each broadcast message type, with optional data, to every one
 * of them; stopping announces STOP_APP before emptying the set.
 */
package com.ixredor.tr.elektron.client;

import com.ixredor.tr.elektron.ElektronApp;

import java.util.HashSet;
import java.util.Iterator;

public class ElektronAppBroadcaster extends ElektronApp implements IElektronAppBroadcaster {
	
	/**
	 * Created lazily by getListeners; being a HashSet, adding one listener twice keeps a single
	 * entry.
	 */
	private HashSet<IElektronAppListener> listeners = null;
	
	@Override
	public void broadcast(ElektronMessageType messageType) {
		broadcast(messageType, null);
	}
	
	@Override
	public void broadcast(ElektronMessageType messageType, Object data) {
		/* copy the set before we iterate, to avoid concurrent mod exception. */
		HashSet<IElektronAppListener> copy = new HashSet<IElektronAppListener>(getListeners());
		// Walking a copy lets a listener add or remove listeners from inside its callback without
		// breaking this loop.
		Iterator<IElektronAppListener> itr = copy.iterator();
		while (itr.hasNext()) {
			IElektronAppListener listener = itr.next();
			listener.listen(messageType, data);
		}		
	}
	
	@Override
	public void addListener(IElektronAppListener listener) {
		if (listener != null) {
			getListeners().add(listener);
		}
	}
	
	@Override
	public void removeListener(IElektronAppListener listener) {
		getListeners().remove(listener);
	}
	
	private HashSet<IElektronAppListener> getListeners() {
		if (listeners == null) {
			listeners = new HashSet<IElektronAppListener>();
		}
		return listeners;
	}
	
	@Override
	public void stopApp() {
		// Broadcast first, since clearing the set beforehand would leave no listener to notify.
		broadcast(ElektronMessageType.STOP_APP);
		if (listeners != null) {
			listeners.clear();
		}
	}	
}
