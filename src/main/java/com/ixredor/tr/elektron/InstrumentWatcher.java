package com.ixredor.tr.elektron;

import com.ixredor.tr.elektron.instruments.InstrumentMap;
import com.ixredor.tr.elektron.instruments.StreamingInstrument;
import com.ixredor.tr.elektron.instruments.StreamingInstruments;

/**
 * Keeps the set of open streams equal to the instrument map. Only refresh changes it, and the map
 * itself belongs to the app.
 */
public class InstrumentWatcher
{
	/***
	 * The ItemsClient which creates & closes items.
	 */
	private ItemsClient itemsClient;

	/***
	 * The items to watch.
	 */
	private InstrumentMap instrumentMap;

	/***
	 * A list of the items which are currently being watched.
	 */
	private StreamingInstruments watchedInstruments;

	/***
	 * The lock object.
	 */
	private Object lock = new Object();

	/***
	 * Creates a new InstrumentWatcher.
	 * @param itemsClient
	 *            The ItemsClient which creates & closes items.
	 * @param instrumentMap
	 *            The items to watch.
	 */
	public InstrumentWatcher(ItemsClient itemsClient, InstrumentMap instrumentMap)
	{
		this.itemsClient = itemsClient;
		this.instrumentMap = instrumentMap;
		this.watchedInstruments = new StreamingInstruments();
	}

	/***
	 * Look at the instrument list and start / stop watching any items where
	 * necessary.
	 */
	public synchronized void refresh()
	{
		// Both the method monitor and lock are held here. Subscribe and unsubscribe take lock
		// again, which Java allows reentrantly.
		synchronized (lock)
		{
			// Make sure that all of the current items are being watched.
			StreamingInstruments instrumentsToOpen = new StreamingInstruments();
			for (StreamingInstrument instrument : instrumentMap.values())
			{
				if (!watchedInstruments.contains(instrument))
				{
					instrumentsToOpen.add(instrument);
				}
			}

			// New instruments are opened before stale ones are closed. An instrument that is both
			// in the map and already watched is left untouched.
			subscribe(instrumentsToOpen);

			// Make sure we're not still watching anything that shouldn't be
			// watched.
			StreamingInstruments instrumentsToClose = new StreamingInstruments();
			for (StreamingInstrument instrument : watchedInstruments)
			{
				if (!instrumentMap.containsValue(instrument))
				{
					instrumentsToClose.add(instrument);
				}
			}

			unsubscribe(instrumentsToClose);
		}
	}

	/***
	 * Subscribes to / watches / opens up the provided instruments.
	 * @param instruments
	 *            The instruments to watch.
	 */
	private void subscribe(StreamingInstruments instruments)
	{
		synchronized (lock)
		{
			// An empty set sends no request.
			if (instruments.size() > 0)
			{
				itemsClient.openRequest(instruments.getIdsAsArray());
				// Instruments are recorded only after openRequest returns, so an instrument whose
				// request throws is retried on the next refresh.
				watchedInstruments.addAll(instruments);
			}
		}
	}

	/***
	 * Unsubscribes from / unwatches / closes the provided instruments.
	 * @param instruments
	 *            The instruments to stop watching.
	 */
	private void unsubscribe(StreamingInstruments instruments)
	{
		synchronized (lock)
		{
			if (instruments.size() > 0)
			{
				itemsClient.closeRequest(instruments.getIdsAsArray());
				// closeRequest skips ids that have no item, so closing an id twice does nothing
				// the second time.
				watchedInstruments.removeAll(instruments);
			}
		}
	}
}
