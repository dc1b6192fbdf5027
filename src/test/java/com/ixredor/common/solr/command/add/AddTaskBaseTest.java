/*
 * Tests AddTaskBase against two Solr servers, main and peer, that SolrTestHost loads into a fresh
 * temporary folder and empties before each test. Items are built by set(), each with a name and a
 * price of 99.5. They are stored either through SolrTestHost.store or through an AddTaskBase made
 * with a recording Policy. The Policy keeps copies of the lists it is asked about and returns a
 * fixed answer, so a test can check both what the add stored and what it reported to the policy.
 */
package com.ixredor.common.solr.command.add;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.SolrTestHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AddTaskBaseTest {

	@TempDir
	File dir;

	ManagedSolrServer main;
	ManagedSolrServer peer;

	/** Records what it is asked and answers as told. */
	static final class Policy implements AddPolicy {
		/**
		 * Returned from every call; false makes the add store nothing, as the second test shows.
		 */
		final boolean answer;
		/**
		 * Both lists stay null until continuePartialAdd is called.
		 */
		List<Item> onTarget;
		List<Item> fromOtherServer;

		Policy(boolean answer) {
			this.answer = answer;
		}

		@Override
		public boolean continuePartialAdd(List<Item> all, List<Item> onTarget, List<Item> fromOtherServer) {
			// Copies the lists as they are at the call, so the test reads what was passed at that
			// moment rather than the live lists.
			this.onTarget = new ArrayList<Item>(onTarget);
			this.fromOtherServer = new ArrayList<Item>(fromOtherServer);
			return answer;
		}
	}

	@BeforeEach
	void servers() throws Exception {
		SolrTestHost.loadServers(dir);
		main = SolrTestHost.main();
		peer = SolrTestHost.peer();
		// Clearing both servers makes the counts in each test start from zero.
		SolrTestHost.clear(main, peer);
	}

	static MetricsSet set(String... names) {
		MetricsSet set = new MetricsSet();
		for (String name : names) {
			Item item = new Item();
			item.putString("name", name);
			item.putDouble("price", 99.5);
			set.add(item);
		}
		return set;
	}

	/**
	 * Saved items get new ids, the target server and the saving user as author; saving them again
	 * skips them as already on the server.
	 */
	@Test
	void savesItemsAndSkipsThoseAlreadyThere() throws Exception {
		MetricsSet set = set("alpha", "beta");
		AddTaskBase.AddResult result = SolrTestHost.store(main, set);
		assertEquals(2, result.getAdded().size());
		for (Item item : set) {
			assertSame(main, item.getSolrServer());
			assertEquals(36, item.getSolrId().length());
		}
		MetricsSet stored = SolrTestHost.search(main, "name:alpha");
		assertEquals(set.get(0).getSolrId(), stored.get(0).getSolrId());
		assertEquals(99.5, stored.get(0).getDouble("price"));
		assertEquals("editor", stored.get(0).getAuthor());

		Policy policy = new Policy(true);
		// The items now carry main and their stored ids, so all of them are reported as on the
		// target and skipped, and the count stays 2.
		result = new AddTaskBase(policy, SolrTestHost.auth(main), main).add(set, false);
		assertEquals(0, result.getAdded().size());
		assertEquals(2, result.getSkipped().size());
		assertEquals(2, policy.onTarget.size());
		assertEquals(2L, SolrTestHost.search(main, "*:*").getNumberFound());
	}

	/**
	 * Items from another server are stored as duplicates under new ids, unless the policy stops
	 * the add, which then stores nothing.
	 */
	@Test
	void itemsFromAnotherServerAreDuplicatedUnlessThePolicyStops() throws Exception {
		MetricsSet set = set("alpha");
		SolrTestHost.store(peer, set);
		String peerId = set.get(0).getSolrId();

		Policy stop = new Policy(false);
		// With a null auth and a policy answering false, the single item from peer is reported and
		// main stays empty.
		new AddTaskBase(stop, null, main).add(set, false);
		assertEquals(1, stop.fromOtherServer.size());
		assertEquals(0L, SolrTestHost.search(main, "*:*").getNumberFound());

		new AddTaskBase(new Policy(true), null, main).add(set, false);
		// The duplicate gets a new id, and peer keeps its own copy, so alpha is found once on each
		// server.
		assertNotEquals(peerId, set.get(0).getSolrId());
		assertEquals(1L, SolrTestHost.search(main, "name:alpha").getNumberFound());
		assertEquals(1L, SolrTestHost.search(peer, "name:alpha").getNumberFound());

		// keepIds stores the id an item carries
		MetricsSet kept = set("beta");
		kept.get(0).setSolrId("kept-id", true);
		new AddTaskBase(new Policy(true), null, main).add(kept, true);
		assertEquals("kept-id", SolrTestHost.search(main, "name:beta").get(0).getSolrId());
		// After the add, the item reports itself as coming from a server.
		assertTrue(kept.get(0).fromServer());
	}
}
