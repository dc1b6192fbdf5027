/*
 * Checks that an IndexBuilder sends items to a Solr server in three ways. Items go when a batch
 * fills, pending items go on the flush timer, and what remains goes at finish. After each step the
 * test counts documents on the server.
 */
package com.ixredor.common.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ixredor.common.sets.Item;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.SolrTestHost;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class IndexBuilderTest {

	/**
	 * A random solrid_string makes each item a separate document; n stays within 0 to 100, so
	 * count sees it.
	 */
	static Item item(int n) {
		Item item = new Item();
		item.putString("solrid_string", UUID.randomUUID().toString());
		item.putInt("n_int", n);
		return item;
	}

	static long count(ManagedSolrServer server) {
		return SolrTestHost.search(server, "n:[0 TO 100]").getNumberFound();
	}

	/**
	 * Items are sent once a batch is full, pending ones on the flush interval, and the rest at
	 * finish.
	 */
	@Test
	void sendsItemsInBatchesAndOnTheFlushInterval() throws Exception {
		ManagedSolrServer server = new ManagedSolrServer(SolrTestHost.mainUrl());
		SolrTestHost.clear(server);
		IndexBuilder builder = IndexBuilderFactory.getBuilder(server, null);
		// The factory returns the same builder for the same server, so settings apply to every
		// later getBuilder caller.
		assertSame(builder, IndexBuilderFactory.getBuilder(server, null));
		builder.setBatchSize(3);

		builder.addItem(item(1));
		builder.addItem(item(2));
		// Two items in a batch of 3 stay pending.
		assertEquals(0L, count(server));
		builder.addItem(item(3));
		assertEquals(3L, count(server));

		builder.addItem(item(4));
		// The fourth item starts a new batch and is not sent yet.
		assertEquals(3L, count(server));
		builder.setFlushFrequency(100);
		long deadline = System.currentTimeMillis() + 10000;
		// Polls every 50 ms for up to 10 s, waiting for the timed flush.
		while (count(server) < 4 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		// Zero is set before the check so the timer does not keep flushing while the rest of the
		// test runs.
		builder.setFlushFrequency(0);
		assertEquals(4L, count(server));

		builder.addItem(item(5));
		// finish sends the fifth item, which never filled a batch.
		builder.finish();
		assertEquals(5L, count(server));
	}
}
