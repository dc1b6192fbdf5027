/*
 * Tests Search on main, which holds alpha with n 1 and beta with n 2, and on peer, which holds
 * gamma with n 3; all three are stored fresh before each test. A Search made with a server asks
 * only that server, while one made with no server searches the registry's groups. SearchQuery
 * takes a query string and a row limit, and its longer form adds two date bounds and a progress
 * monitor.
 */
package com.ixredor.common.solr.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.SolrTestHost;
import com.ixredor.common.solr.command.search.SearchCanceledException;

import java.io.File;
import java.util.Calendar;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SearchTest {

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
		SolrTestHost.store(main, set(item("alpha", 1), item("beta", 2)));
		SolrTestHost.store(peer, set(item("gamma", 3)));
	}

	static Item item(String name, int n) {
		Item item = new Item();
		item.putString("name", name);
		item.putInt("n", n);
		return item;
	}

	static MetricsSet set(Item... items) {
		MetricsSet set = new MetricsSet();
		for (Item item : items) {
			set.add(item);
		}
		return set;
	}

	/**
	 * A search of one server gives its items with their tags (suffixes dropped), solr id, server
	 * and timestamp; a search of the registry's groups asks the first server up in each, so the
	 * configured group of main and peer gives main's items.
	 */
	@Test
	void searchesOneServerOrAllOfThem() {
		// Only main is asked, so the one alpha item is found and it carries main as its server.
		MetricsSet found = new Search(main).search(new SearchQuery(SolrTestHost.auth(main), "name:alpha", null, 0L));
		assertEquals(1, found.size());
		assertEquals(1L, found.getNumberFound());
		Item alpha = found.get(0);
		assertEquals("alpha", alpha.getString("name"));
		assertEquals(1, alpha.getInt("n"));
		assertNotNull(alpha.getSolrId());
		assertSame(main, alpha.getSolrServer());
		assertNotNull(alpha.getMetaDataTimestamp());

		// n:[1 TO 3] matches all three items, but only main's two are returned, since the group of
		// main and peer is answered by main.
		MetricsSet all = new Search().search(new SearchQuery(null, "n:[1 TO 3]", null, 0L));
		assertEquals(2, all.size());
		assertEquals(2L, all.getNumberFound());
	}

	/**
	 * Date bounds keep only items stored between them; the row limit caps the items but not the
	 * count found.
	 */
	@Test
	void dateBoundsAndRowLimit() {
		Calendar hourAgo = Calendar.getInstance();
		hourAgo.add(Calendar.HOUR, -1);
		Calendar inAnHour = Calendar.getInstance();
		inAnHour.add(Calendar.HOUR, 1);
		Calendar dayAgo = Calendar.getInstance();
		dayAgo.add(Calendar.DAY_OF_MONTH, -1);

		// The items were stored when the test began, so they fall between an hour ago and an hour
		// from now, and none fall between a day ago and an hour ago.
		SearchQuery now = new SearchQuery(null, "n:[1 TO 3]", null, 0L, hourAgo, inAnHour, null);
		assertEquals(2, new Search(main).search(now).size());
		SearchQuery before = new SearchQuery(null, "n:[1 TO 3]", null, 0L, dayAgo, hourAgo, null);
		assertEquals(0, new Search(main).search(before).size());

		// A row limit of 1 returns one item while the count found stays 2; the limit 0 used
		// elsewhere returns every match.
		MetricsSet one = new Search(main).search(new SearchQuery(null, "n:[1 TO 3]", null, 1L));
		assertEquals(1, one.size());
		assertEquals(2L, one.getNumberFound());
	}

	@Test
	void badQueryOrCancelEndsTheSearch() {
		// The unbalanced parenthesis is a query syntax error.
		assertThrows(SearchException.class,
				() -> new Search(main).search(new SearchQuery(null, "name:(alpha", null, 0L)));

		NullProgressMonitor cancelled = new NullProgressMonitor();
		// Cancelling the monitor before the search starts ends it with SearchCanceledException and
		// leaves the search marked cancelled.
		cancelled.setCanceled(true);
		Search search = new Search(main);
		assertThrows(SearchCanceledException.class,
				() -> search.search(new SearchQuery(null, "name:alpha", null, 0L, null, null, cancelled)));
		assertTrue(search.isCancelled());
	}
}
