/*
 * Checks that OptimizeServers merges each server's index into a single segment, reading segment
 * counts from the Solr core admin STATUS reply. Three separate stores per server leave the items
 * core in several segments before the optimize.
 */
package com.ixredor.common.solr.command.optimize;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.SolrTestHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OptimizeServersTest {

	@TempDir
	File dir;

	/**
	 * Finds the first segmentCount in the STATUS JSON for the core and fails the test when none is
	 * present; for example "segmentCount" : 3 gives 3.
	 */
	static int segments(String core) throws Exception {
		String status = SolrTestHost.get(SolrTestHost.baseUrl() + "/admin/cores?action=STATUS&wt=json&core=" + core);
		Matcher m = Pattern.compile("\"segmentCount\"\\s*:\\s*(\\d+)").matcher(status);
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	/**
	 * Items saved in several commits lie in several segments; optimizing merges each index into
	 * one.
	 */
	@Test
	void mergesEveryServersIndex() throws Exception {
		SolrTestHost.loadServers(dir);
		ManagedSolrServer main = SolrTestHost.main();
		ManagedSolrServer peer = SolrTestHost.peer();
		SolrTestHost.clear(main, peer);
		for (int i = 0; i < 3; i++) {
			MetricsSet set = new MetricsSet();
			Item item = new Item();
			item.putInt("n", i);
			set.add(item);
			SolrTestHost.store(main, set);
			// A deep clone, so peer is sent its own item rather than the one just stored on main.
			SolrTestHost.store(peer, set.deepClone());
		}
		assertTrue(segments("items") > 1);

		List<BaseSolrServer> servers = new ArrayList<BaseSolrServer>();
		servers.add(main);
		servers.add(peer);
		new OptimizeServers(SolrTestHost.auth(main), servers).optimizeAll();

		assertEquals(1, segments("items"));
		assertEquals(1, segments("items2"));
		// Merging keeps all three items on main.
		assertEquals(3L, SolrTestHost.search(main, "*:*").getNumberFound());
	}
}
