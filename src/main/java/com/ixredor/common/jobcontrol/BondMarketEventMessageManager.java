/*
 * A single shared hub keeps lists of bond-market broadcasters and listeners under one lock and
 * passes every broadcast message to each listener. Registering a broadcaster announces it to the
 * current listeners with NEW_BROADCASTER. A listener registered later gets that message replayed
 * for each known broadcaster, so it learns of them whatever the order of registration. Removing a
 * listener also detaches it from each known broadcaster, and both lists are created on first use.
 */
package com.ixredor.common.jobcontrol;

import java.util.ArrayList;

public class BondMarketEventMessageManager implements IBondMarketEventBroadcaster {
	
	private static BondMarketEventMessageManager instance = null;

	private ArrayList<IBondMarketEventListener> listeners;
	private ArrayList<IBondMarketEventBroadcaster> broadcasters;
	private Object lock = new Object();

	private BondMarketEventMessageManager() {

	}
	
	public static synchronized BondMarketEventMessageManager getInstance() {
		if (instance == null) {
			instance = new BondMarketEventMessageManager();
		}
		return instance;
	}

	public void addAsBroadcasterOrListener(IBondMarketEventListenerBroadcaster broadcasterOrListener) {
		if (broadcasterOrListener == null) {
			return; // null objects not allowed
		}
		// An object implementing both interfaces is registered only as a broadcaster, because this
		// test comes first.
		if (broadcasterOrListener instanceof IBondMarketEventBroadcaster) {
			addBroadcaster((IBondMarketEventBroadcaster) broadcasterOrListener);
		} else if (broadcasterOrListener instanceof IBondMarketEventListener) {
			addListener((IBondMarketEventListener) broadcasterOrListener);
		} 
	}

	public void removeAsBroadcasterOrListener(IBondMarketEventListenerBroadcaster broadcasterOrListener) {
		if (broadcasterOrListener == null) {
			return; // null objects not allowed
		}
		if (broadcasterOrListener instanceof IBondMarketEventBroadcaster) {
			removeBroadcaster((IBondMarketEventBroadcaster) broadcasterOrListener);
		} else if (broadcasterOrListener instanceof IBondMarketEventListener) {
			removeListener((IBondMarketEventListener) broadcasterOrListener);
		} 
	}

	public void addBroadcaster(IBondMarketEventBroadcaster mb) {
		synchronized (lock) {
			if (broadcasters == null) {
				broadcasters = new ArrayList<IBondMarketEventBroadcaster>();
			}
			// The broadcaster list accepts duplicates, so adding the same broadcaster twice
			// announces it twice.
			broadcasters.add(mb);
			broadcast(IBondMarketEventBroadcaster.BondMarketEventMsg.NEW_BROADCASTER, mb);
		}
	}
	
	public void removeBroadcaster(IBondMarketEventBroadcaster mb) {
		synchronized (lock) {
			if (broadcasters == null) {
				return;
			}
			// Listeners are not told when a broadcaster is removed.
			broadcasters.remove(mb);
		}
	}

	@Override
	public void addListener(IBondMarketEventListener ml) {
		synchronized (lock) {
			if (listeners == null) {
				listeners = new ArrayList<IBondMarketEventListener>();
			}
			// A listener already present is ignored, so a second add neither grows the list nor
			// replays announcements.
			if (!listeners.contains(ml)) {
				listeners.add(ml);
				if (broadcasters != null) {
					for (IBondMarketEventBroadcaster mb : broadcasters) {
						ml.listen(BondMarketEventMsg.NEW_BROADCASTER, mb);
					}
				}
			}
		}
	}

	@Override
	public void removeListener(IBondMarketEventListener ml) {
		synchronized (lock) {
			if (listeners == null) {
				return;
			}
			listeners.remove(ml);
			if (broadcasters != null) {
				for (IBondMarketEventBroadcaster mb : broadcasters) {
					mb.removeListener(ml);
				}
			}
		}
	}

	@Override
	public void broadcast(BondMarketEventMsg msg, Object parm) {
		// Listeners run on the caller's thread while the lock is held, so a listener that blocks
		// delays every add, remove and broadcast.
		synchronized (lock) {
			if (listeners != null) {
				for (IBondMarketEventListener ml : listeners) {
					ml.listen(msg, parm);
				}
			}
		}

	}

}
