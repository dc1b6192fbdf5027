/*
 * Checks that an ElektronClient delivers a refresh for each instrument it is asked for, stops
 * delivering updates for an instrument once it is removed, and tells its listener when it stops.
 * The listener passed to getInstance files NEW_RESPONSE_MSG content into a shared list and treats
 * any other message type as the stop signal. Edits to the market data file drive the updates. The
 * polling helpers then read the list from the test thread.
 */
package com.ixredor.tr.elektron.client;

import com.ixredor.tr.elektron.ElektronResponseMsg;
import com.ixredor.tr.elektron.FeedTestSupport;
import com.ixredor.tr.elektron.instruments.InstrumentMap;
import com.reuters.rfa.standin.MarketDataSource;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ElektronClientTest
{
	/**
	 * A copy-on-write list, because the listener adds messages from the feed's thread while find
	 * iterates on the test thread.
	 */
	private final List<ElektronResponseMsg> responses = new CopyOnWriteArrayList<ElektronResponseMsg>();

	/**
	 * Set by any message type other than NEW_RESPONSE_MSG; the test expects it to be true once
	 * waitForDone returns.
	 */
	private final AtomicBoolean stopped = new AtomicBoolean();

	@AfterEach
	void tearDown() throws Exception
	{
		FeedTestSupport.stopConnection();
		MarketDataSource.find("localhost", 14002).stop();
	}

	@Test
	void clientStreamsItsInstrumentsToTheListenerUntilRemovedOrStopped(@TempDir Path dir) throws Exception
	{
		File data = FeedTestSupport.startSource("market.txt", dir);
		ElektronClient client = ElektronClient.getInstance("metrics", (type, content) -> {
			if (type == IElektronAppBroadcaster.ElektronMessageType.NEW_RESPONSE_MSG)
			{
				responses.add((ElektronResponseMsg) content);
			}
			else
			{
				stopped.set(true);
			}
		});

		client.addInstruments(InstrumentMap.InstrumentType.CLIENT_STREAMING, "DE2YT=RR", "DE5YT=RR");
		// Exactly two responses, one refresh per instrument, must arrive before any edit is made.
		FeedTestSupport.await(() -> responses.size() == 2, "the refresh of each instrument");
		ElektronResponseMsg refresh = find("DE2YT=RR", true);
		assertTrue(refresh.typeIsRefresh() && refresh.stateStreamIsOpen() && refresh.stateDataIsOk());
		assertEquals("2.10", yieldOf(refresh));
		assertEquals("EUR (978)", refresh.getDataMap().get((short) 15).getValue());

		// The removed instrument's yield is edited first and the kept one's second, so the kept
		// instrument's update arriving is the point at which a stray update for DE2YT=RR is
		// checked.
		client.removeInstruments("DE2YT=RR");
		FeedTestSupport.edit(data, "RT_YIELD_1=2.10", "RT_YIELD_1=2.20");
		FeedTestSupport.edit(data, "RT_YIELD_1=2.40", "RT_YIELD_1=2.50");
		FeedTestSupport.await(() -> find("DE5YT=RR", false) != null, "the update of the instrument kept");
		assertEquals("2.50", yieldOf(find("DE5YT=RR", false)));
		assertNull(find("DE2YT=RR", false), "no update of the removed instrument");

		// stopApp followed by waitForDone must have fired the stop message, and getException is
		// expected to be null.
		client.stopApp();
		client.waitForDone();
		assertTrue(stopped.get());
		assertNull(client.getException());
	}

	/**
	 * Returns the first collected message with this name that is a refresh (refresh true) or an
	 * update (refresh false), or null if there is none yet.
	 */
	private ElektronResponseMsg find(String ric, boolean refresh)
	{
		for (ElektronResponseMsg msg : responses)
		{
			if (msg.getName().equals(ric) && (refresh ? msg.typeIsRefresh() : msg.typeIsUpdate()))
			{
				return msg;
			}
		}
		return null;
	}

	/**
	 * Reads field 356 as text; the test expects it to match the RT_YIELD_1 values written in the
	 * data file.
	 */
	private static String yieldOf(ElektronResponseMsg msg)
	{
		return msg.getDataMap().get((short) 356).getValue();
	}
}
