package com.ixredor.common.broadcast;

import java.util.HashSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ixredor.common.ui.jobs.scheduler.JobScheduler;
import com.ixredor.common.ui.jobs.scheduler.SchedulableJob;

//
//                                       Broadcast manager
//                                                            
//   -----------------------------------------------------------------------------------------------------------------------
//   Here is a utility class that makes it easy to do your own broadcasting code by just
//   providing it as an extension of this class.
//
//   There are several forms of the broadcast method.
//
//   1) Broadcasts that are scheduled as a job:
//
//         - broadcast(AlertType, Object) takes an optional payload object.
//         
//         - There is a simple broadcast(AlertType) form available for
//               when you have no payload object.
//         
//   2) To choose how each broadcast is run as it is requested:
//    
//         broadcast(AlertType alertType, Object payload, boolean async);
//         
//         By setting the async value to true, your broadcast is scheduled as a job.
//         Otherwise it runs synchronously on the UI thread.
//   
//   Listeners are only handed the alert type.
//   -----------------------------------------------------------------------------------------------------------------------

public class BroadcastManager implements EventBroadcaster {

	private static final Logger LOGGER = LoggerFactory.getLogger(BroadcastManager.class);
	// ------------------------------------------------------------------------
	// ----- local data
	// ------------------------------------------------------------------------

	private HashSet<BroadcastListener> listeners;

	private final Object listenersLock = new Object();

	
	// ------------------------------------------------------------------------
	// ----- interface implementation
	// ------------------------------------------------------------------------

	/**
	 * Configures if the broadcast is run synchronously or asynchronously
	 * 
	 * @param alert alert to broadcast
	 * @param payload optional payload
	 * @param async true to schedule the broadcast as a job, false to run it synchronously on the UI thread
	 */
	@Override
	public final void broadcast(final AlertType alert, final Object payload, final boolean async) {
		LOGGER.debug("broadcasting: " + alert);
		if (async) {
			// The job holds on to alert and payload and runs later through the scheduler, so this
			// call returns before any listener is notified.
			JobScheduler.getInstance().addJob(new SchedulableJob("Broadcasting...") {
		
				@Override
				public IStatus execute() {
					doBroadcast(alert, payload);
					return Status.OK_STATUS;
				}
			});
		} else {
			// syncExec blocks until the UI thread has run the broadcast. When called on the UI
			// thread itself, it runs right away.
			PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
	
				@Override
				public void run() {
					doBroadcast(alert, payload);
				}
			});
		}
	}

	/**
	 * Fires off a asynchronous event to all listeners.
	 * 
	 * @param alert alert to broadcast
	 * @param payload optional payload
	 */
	@Override
	public final void broadcast(final AlertType alert, final Object payload) {
		// This two-argument form always schedules a job; use the three-argument form for a
		// synchronous run.
		broadcast(alert, payload, true);
	}

	
	// ------------------------------------------------------------------------
	// ----- local utility methods
	// ------------------------------------------------------------------------

	/**
	 * Notifies a snapshot of the registered listeners.
	 * 
	 * @param alert alert to broadcast
	 * @param payload optional payload, not passed on to the listeners
	 */
	protected final void doBroadcast(final AlertType alert, final Object payload) {
		LOGGER.debug("Doing broadcast: " + alert);
		// Looping over a copy lets listeners add or remove listeners inside onEvent without
		// disturbing this loop. Such changes take effect from the next broadcast.
		HashSet<BroadcastListener> localListeners;
		synchronized (listenersLock) {
			localListeners = new HashSet<BroadcastListener>(getListeners());
		}
		for (BroadcastListener next : localListeners) {
			// The order of notification follows HashSet iteration, not the order in which
			// listeners were added.
			next.onEvent(alert);
		}
	}
	
	/**
	 * Add a listener to the broadcast.
	 * 
	 */
	@Override
	public final void addListener(final BroadcastListener listener) {
		// This is a set compared with equals, so adding a listener that is already present has no
		// effect and it is still notified once per broadcast.
		synchronized (listenersLock) {
			getListeners().add(listener);
		}
	}
	
	/**
	 * Removes a listener from the broadcast.
	 * 
	 */
	@Override
	public final void removeListener(final BroadcastListener listener) {
		// Removing a listener that was never added does nothing.
		synchronized (listenersLock) {
			getListeners().remove(listener);
		}
	}

	/**
	 * Gets all listeners.
	 * 
	 */
	private HashSet<BroadcastListener> getListeners() {
		// The set is created on first use, so broadcasting with no listeners loops over an empty
		// copy.
		if (listeners == null) {
			listeners = new HashSet<BroadcastListener>();
		}
		return listeners;
	}

	@Override
	public void broadcast(AlertType alert) {
		// Same as broadcast(alert, null): it is scheduled as a job.
		broadcast(alert, null, true);
	}

}
