/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.common;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Holds the events the market-data source answers with until the application dispatches them on
 * its own thread.
 */
public class EventQueue
{
	private final String name;

	private final LinkedBlockingQueue<Delivery> events = new LinkedBlockingQueue<Delivery>();

	private volatile boolean active = true;

	private EventQueue(String name)
	{
		this.name = name;
	}

	public static EventQueue create(String name)
	{
		return new EventQueue(name);
	}

	/**
	 * Queues an event for a client. Events for an inactive queue are dropped.
	 */
	public void post(Client client, Event event)
	{
		if (active)
		{
			events.add(new Delivery(client, event));
		}
	}

	/**
	 * Waits up to timeout ms for an event, then hands every queued event of a still active handle
	 * to its client.
	 * @return the number of events handed on
	 * @throws IllegalStateException
	 *             when the queue was deactivated
	 */
	public int dispatch(int timeout)
	{
		if (!active)
		{
			throw new IllegalStateException("Event queue " + name + " is not active.");
		}

		int count = 0;
		try
		{
			Delivery delivery = events.poll(Math.max(timeout, 0), TimeUnit.MILLISECONDS);
			while (delivery != null && active)
			{
				Handle handle = delivery.event.getHandle();
				if (handle == null || handle.isActive())
				{
					delivery.client.processEvent(delivery.event);
					count++;
				}
				delivery = events.poll();
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}

		return count;
	}

	/**
	 * Stops dispatching; queued events are dropped.
	 */
	public void deactivate()
	{
		active = false;
		events.clear();
	}

	public void destroy()
	{
		deactivate();
	}

	private static class Delivery
	{
		private final Client client;

		private final Event event;

		private Delivery(Client client, Event event)
		{
			this.client = client;
			this.event = event;
		}
	}
}
