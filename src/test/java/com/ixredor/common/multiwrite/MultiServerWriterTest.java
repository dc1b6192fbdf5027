/*
 * Checks that one writer sends a set of items to several Solr servers under the same ids, and
 * keeps going when one server cannot be reached. Both tests load the main and peer servers from
 * the template through SolrTestHost and clear them first. They then build the writer from a
 * continue-always policy, main's editor credentials and a list of servers, and check the result by
 * searching each server. The second test adds an extra server to the singleton registry and
 * removes it in finally, so later tests see only the configured servers.
 */
package com.ixredor.common.multiwrite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ixredor.common.config2.ServerEntry;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.ServerRegistry;
import com.ixredor.common.solr.SolrTestHost;
import com.ixredor.common.solr.command.add.AlwaysContinuePolicy;

import java.io.File;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MultiServerWriterTest {

	@TempDir
	File dir;

	/**
	 * Builds a set with one item per name, in the given order, each item holding only a "name"
	 * string.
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
	 * Every server gets the items under the same ids.
	 */
	@Test
	void writesTheSameItemsToEveryServer() throws Exception {
		SolrTestHost.loadServers(dir);
		ManagedSolrServer main = SolrTestHost.main();
		ManagedSolrServer peer = SolrTestHost.peer();
		SolrTestHost.clear(main, peer);
		ArrayList<BaseSolrServer> servers = new ArrayList<BaseSolrServer>();
		servers.add(main);
		servers.add(peer);

		MetricsSet set = set("alpha", "beta");
		assertNotNull(new MultiServerWriter(new AlwaysContinuePolicy(), SolrTestHost.auth(main), servers, true).write(set));

		// The test relies on write having given the set's first item ("alpha") its Solr id; a
		// search by name on each server must return that same id.
		String id = set.get(0).getSolrId();
		assertEquals(id, SolrTestHost.search(main, "name:alpha").get(0).getSolrId());
		assertEquals(id, SolrTestHost.search(peer, "name:alpha").get(0).getSolrId());
		// Peer was cleared before the write, so exactly two hits means peer holds both written
		// items and nothing else.
		assertEquals(2L, SolrTestHost.search(peer, "*:*").getNumberFound());
	}

	/**
	 * A server that cannot be reached is marked down; the others are still written.
	 */
	@Test
	void aFailedServerIsMarkedDownAndTheOthersWritten() throws Exception {
		SolrTestHost.loadServers(dir);
		ManagedSolrServer main = SolrTestHost.main();
		SolrTestHost.clear(main);
		ServerRegistry registry = ServerRegistry.getInstance();
		// The test relies on nothing listening on port 1 of the loopback address, so every request
		// to this server fails.
		BaseSolrServer down = registry.addServer(
				new ServerEntry("down", "http://127.0.0.1:1/solr/items", "editor", null, null, null, true));
		try {
			ArrayList<BaseSolrServer> servers = new ArrayList<BaseSolrServer>();
			servers.add(main);
			servers.add(down);
			assertNotNull(new MultiServerWriter(new AlwaysContinuePolicy(), SolrTestHost.auth(main), servers, true)
					.write(set("alpha")));
			assertEquals(1L, SolrTestHost.search(main, "name:alpha").getNumberFound());
			assertFalse(((ManagedSolrServer) down).isUp());
		} finally {
			// Removing the server in finally keeps the unreachable entry out of the shared
			// registry even when an assertion fails.
			registry.removeServer(down);
		}
	}
}
