/*
 * Keeps a list of export listeners and sends each export event to them. Adding, removing and
 * broadcasting all lock the same object, so the list cannot change while a broadcast is under way.
 * The list is only created on the first add, so remove and broadcast do nothing before any
 * listener has been added.
 */
package com.ixredor.jobs;

import com.ixredor.common.broadcast.Broadcaster;
import com.ixredor.common.events.ExportListener;
import com.ixredor.common.index.BuilderException;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BroadcastingJobRunner extends AbstractJobRunner implements JobRunner
{
	private static final Logger	LOG	= LoggerFactory.getLogger(BroadcastingJobRunner.class);
	private ArrayList<ExportListener>	listeners;
	/**
	 * This is a private lock object rather than the runner itself, so other code that locks the
	 * runner does not block these methods.
	 */
	private Object				lock	= new Object();

	@Override
	public void addListener(ExportListener listener)
	{
		synchronized(lock)
		{
			// The list is created here on the first add.
			if(listeners == null)
			{
				listeners = new ArrayList<ExportListener>();
			}
			// keep from adding the same listener multiple times
			if(listeners.contains(listener) == false)
			{
				listeners.add(listener);
			}
		}
	}

	@Override
	public void removeListener(ExportListener listener)
	{
		synchronized(lock)
		{
			if(listeners == null)
			{
				return;
			}

			listeners.remove(listener);
		}
	}

	/**
	 * Broadcast the individual events to all listeners.
	 * 
	 * @param event The event.
	 * @param eventDetails The event details.
	 */
	@Override
	public void broadcast(Broadcaster.ExportEvent event, Object eventDetails) throws BuilderException
	{
		synchronized(lock)
		{
			LOG.debug("Broadcasting: " + event);

			if(listeners != null)
			{
				for(ExportListener listener : listeners)
				{
					LOG.debug("Broadcasting to listener.");
					// If a listener throws BuilderException, the loop ends and the listeners after
					// it never get this event.
					listener.handle(event, eventDetails);
					LOG.debug("Done broadcasting to listener.");
				}
			}

			LOG.debug("Broadcast Complete: " + event);
		}
	}
}
