package com.ixredor.tr.elektron;

import com.ixredor.tr.elektron.debug.GenericOMMParserAdapter;
import com.ixredor.tr.elektron.instruments.InstrumentId;
import com.reuters.rfa.common.Client;
import com.reuters.rfa.common.Event;
import com.reuters.rfa.common.Handle;
import com.reuters.rfa.omm.OMMMsg;
import com.reuters.rfa.omm.OMMPool;
import com.reuters.rfa.session.omm.OMMConsumer;
import com.reuters.rfa.session.omm.OMMItemEvent;
import com.reuters.rfa.session.omm.OMMItemIntSpec;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks one Item per instrument id and receives the events for every stream it registers. All
 * access to items goes through lock.
 */
public class ItemsClient implements Client
{
	/***
	 * The logger for this class.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ItemsClient.class);

	/***
	 * The Elektron app.
	 */
	private IElektronApp elektronApp;

	/***
	 * The current items.
	 */
	private ArrayList<Item> items;

	/***
	 * The lock object.
	 */
	private Object lock = new Object();

	/***
	 * Creates a new ItemsClient.
	 * @param elektronApp
	 *            The Elektron app.
	 */
	public ItemsClient(IElektronApp elektronApp)
	{
		this.elektronApp = elektronApp;
		items = new ArrayList<Item>();
	}

	/***
	 * Creates or gets the existing item for the provided instrument id.
	 * @param id
	 *            The instrument id to get the item for.
	 */
	public Item createItem(final InstrumentId id)
	{
		synchronized (lock)
		{
			// Returns the existing item for an id, so reopening an id reuses its Item and replaces
			// its handle.
			Item item = findItem(id);

			if (item == null)
			{
				item = new Item(id);
				items.add(item);
			}

			return item;
		}
	}

	/***
	 * Removes the item for the provided instrument id.
	 * @param id
	 *            The instrument id to remove the item for.
	 */
	public void removeItem(final InstrumentId id)
	{
		synchronized (lock)
		{
			Item item = findItem(id);

			if (item != null)
			{
				// Only drops tracking; the stream stays registered with the consumer.
				items.remove(item);
			}
		}
	}

	/***
	 * Creates a new request for the provided instruments and registers this object as a client.
	 * @param ids
	 *            The instrument ids to use for items.
	 */
	public void openRequest(InstrumentId... ids)
	{
		logger.debug("Sending item request.");
		/* Get a message from the pool and populate it. */
		OMMPool pool = elektronApp.getPool();
		// One pooled message serves every id below. Only its attrib info changes per id, and it
		// goes back to the pool after the loop.
		OMMMsg msg = pool.acquireMsg();
		msg.setMsgType((byte) 4);
		msg.setMsgModelType((short) 6);
		msg.setIndicationFlags(1024);
		msg.setPriority((byte) 1, 1);

		// Requests are tied to the login only when a login handle exists.
		if (elektronApp.getLoginHandle() != null)
		{
			msg.setAssociatedMetaInfo(elektronApp.getLoginHandle());
		}

		/* Populate a request for each instrument id. */
		OMMItemIntSpec itemIntSpec = new OMMItemIntSpec();
		for (InstrumentId id : ids)
		{
			// Each id gets its own registration, with the id value as its closure. processEvent
			// casts that closure back to String.
			Item item = createItem(id);
			logger.debug("Subscribing to: " + id.getVal());
			msg.setAttribInfo(elektronApp.getServiceName(), id.getVal(), id.getType());
			itemIntSpec.setMsg(msg);

			/* Register client for streaming data. */
			item.setHandle(elektronApp.getConsumer().registerClient(elektronApp.getEventQueue(), itemIntSpec, this, id.getVal()));
		}

		/* Return message to pool. */
		pool.releaseMsg(msg);
	}

	/***
	 * Processes received events.
	 */
	public void processEvent(Event event)
	{
		/* Determine the type of event and process accordingly. */
		switch (event.getType())
		{
		case 121: // item event
			{
				logger.debug("Received Item Event.");

				/* Cast to OMMItemEvent and retrieve message. */
				OMMItemEvent itemEvent = (OMMItemEvent) event;
				OMMMsg msg = itemEvent.getMsg();
				// Parsed for debug output before the message is wrapped.
				GenericOMMParserAdapter.parse(msg);

				try
				{
					elektronApp.processResponseMsg(new ElektronResponseMsg(msg, (String) event.getClosure()));
				}
				catch (Exception e)
				{
					// Logged, not rethrown, so one bad message does not stop event dispatch.
					logger.error("Problem processing response.", e);
				}

				break;
			}
		case 2: // completion event
			{
				logger.debug("Received a COMPLETION_EVENT: " + event.getHandle() + "; " + (String) event.getClosure());
				break;
			}
		default:
			{
				logger.error("Received an unsupported event type.");
				// Any other event type shuts down the whole app, not just this stream.
				elektronApp.cleanup();
			}
		}
	}

	/***
	 * Closes request for the provided instrument id and unregisters any related clients.
	 * @param ids
	 *            The instrument ids to closes requests for.
	 */
	public void closeRequest(InstrumentId... ids)
	{
		for (InstrumentId id : ids)
		{
			closeRequest(id);
		}
	}

	/***
	 * Closes the request for the provided instrument id, unregisters the client, and removes the item.
	 * @param id
	 *            The instrument id to close the request for.
	 */
	public void closeRequest(InstrumentId id)
	{
		// An id with no item, such as one already closed, is a no-op.
		Item item = findItem(id);

		if (item == null)
		{
			return;
		}

		// Unregistering happens outside the lock; only the removal is locked.
		elektronApp.getConsumer().unregisterClient(item.getHandle());

		synchronized (lock)
		{
			items.remove(item);
		}
	}

	/***
	 * Closes all requests and deletes all items.
	 */
	public void closeAllRequests()
	{
		OMMConsumer consumer = elektronApp.getConsumer();
		synchronized (lock)
		{
			for (Item item : items)
			{
				// Items whose registration never stored a handle are only dropped.
				if (item.hasHandle())
				{
					consumer.unregisterClient(item.getHandle());
				}
			}

			items.clear();
		}
	}

	/***
	 * Finds the item related to the provided instrument.
	 * @param id
	 *            The instrument id to find the item for.
	 */
	private Item findItem(final InstrumentId id)
	{
		synchronized (lock)
		{
			Item itemResult = null;
			// Linear scan matching by InstrumentId.equals. The first match wins, and createItem
			// keeps ids unique.
			for (Item item : items)
			{
				if (item.getId().equals(id))
				{
					itemResult = item;
					break;
				}
			}

			return itemResult;
		}
	}

	class Item
	{
		/***
		 * The data for the item.
		 */
		private InstrumentId instrumentId;

		/***
		 * The handle for the item.
		 */
		private Handle handle = null;

		/***
		 * The owner of this item.
		 */
		private ItemsClient owner;

		/***
		 * Creates a new instrument item.
		 * @param instrumentId
		 *            The instrument that the item relates to.
		 */
		public Item(InstrumentId instrumentId)
		{
			this.instrumentId = instrumentId;
		}

		/***
		 * Gets the id for the item.
		 * @return The id for the item.
		 */
		public InstrumentId getId()
		{
			return instrumentId;
		}

		/***
		 * Returns true if the item has a handle set.
		 * @return True if the item has a handle set.
		 */
		public boolean hasHandle()
		{
			if (getHandle() != null)
			{
				return true;
			}

			return false;
		}

		/***
		 * Gets the handle for the item.
		 * @return The handle for the item.
		 */
		public Handle getHandle()
		{
			return handle;
		}

		/***
		 * Sets the handle for the item.
		 * @param handle
		 *            The handle for the item.
		 */
		public void setHandle(Handle handle)
		{
			this.handle = handle;
		}
	}
}
