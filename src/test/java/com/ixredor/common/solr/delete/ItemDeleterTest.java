/*
 * Tests ItemDeleter on two emptied Solr servers, main and peer. The deleter is given a list of
 * servers and deletes either a set of items by id or whatever matches a query. Items built by
 * set() carry only a name.
 */
package com.ixredor.common.solr.delete;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.SolrTestHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemDeleterTest {

	@TempDir
	File dir;

	ManagedSolrServer main;
	ManagedSolrServer peer;

	@BeforeEach
	void servers() throws Exception {
		SolrTestHost.loadServers(dir);
		main = SolrTestHost.main();
		peer = SolrTestHost.peer();
		SolrTestHost.clear(main, peer);
	}

	/**
	 * Builds a set of unstored items, one per name.
	 */
	static MetricsSet set(String... names) {
		MetricsSet set = new MetricsSet();
		for (String name : names) {
			Item item = new Item();
			item.putString("name", name);
			set.add(item);
		}
		return set;
	}

	/**
	 * Items are deleted by id from their own server, when it is one of the deleter's servers and
	 * the user wrote them; others stay.
	 */
	@Test
	void deletesItemsByIdFromTheirServers() throws Exception {
		MetricsSet mine = set("alpha", "beta", "gamma");
		SolrTestHost.store(main, mine);
		MetricsSet foreign = set("delta");
		SolrTestHost.store(peer, foreign);
		Item someoneElses = mine.get(2);
		// Changing the author after storing makes this copy claim another writer, and the test
		// expects the stored gamma to be kept.
		someoneElses.putAuthor("other");
		MetricsSet toDelete = new MetricsSet();
		toDelete.add(mine.get(0));
		toDelete.add(mine.get(1));
		toDelete.add(someoneElses);
		toDelete.add(foreign.get(0));
		// An item that was never stored on any server.
		toDelete.add(set("local").get(0));

		List<BaseSolrServer> servers = new ArrayList<BaseSolrServer>();
		servers.add(main);
		// Only main is given, so delta on peer must stay although it is in the list.
		new ItemDeleter(SolrTestHost.auth(main), servers).partitionItems(toDelete);

		assertEquals(0L, SolrTestHost.search(main, "name:alpha OR name:beta").getNumberFound());
		assertEquals(1L, SolrTestHost.search(main, "name:gamma").getNumberFound());
		assertEquals(1L, SolrTestHost.search(peer, "name:delta").getNumberFound());
	}

	@Test
	void deletesByQueryOnEveryServer() throws Exception {
		SolrTestHost.store(main, set("alpha", "beta"));
		SolrTestHost.store(peer, set("alpha", "gamma"));
		List<BaseSolrServer> servers = new ArrayList<BaseSolrServer>();
		servers.add(main);
		servers.add(peer);

		// Both servers are given, so alpha goes from each, and beta and gamma remain.
		new ItemDeleter(SolrTestHost.auth(main), servers).deleteByQuery("name:alpha");

		assertEquals(1L, SolrTestHost.search(main, "*:*").getNumberFound());
		assertEquals("gamma", SolrTestHost.search(peer, "*:*").get(0).getString("name"));
	}
}
