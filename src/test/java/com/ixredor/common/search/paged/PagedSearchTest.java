/*
 * Checks cursor paging over the read group. Five items are stored on main and one on peer, then
 * pages are requested with a size of two and rising page numbers until hasMore turns false. Every
 * Solr id must be seen exactly once.
 */
package com.ixredor.common.search.paged;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.SolrTestHost;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PagedSearchTest {

	@TempDir
	File dir;

	/**
	 * Pages of at most two items per server follow the cursor until no server has more, giving
	 * every item once; the configured group of main and peer is read from main.
	 */
	@Test
	void pagesThroughEveryServerWithACursor() throws Exception {
		SolrTestHost.loadServers(dir);
		ManagedSolrServer main = SolrTestHost.main();
		ManagedSolrServer peer = SolrTestHost.peer();
		SolrTestHost.clear(main, peer);
		MetricsSet set = new MetricsSet();
		for (int i = 0; i < 5; i++) {
			Item item = new Item();
			item.putInt("n", i);
			set.add(item);
		}
		SolrTestHost.store(main, set);
		MetricsSet other = new MetricsSet();
		Item item = new Item();
		item.putInt("n", 9);
		other.add(item);
		SolrTestHost.store(peer, other);

		PagedSearch search = new PagedSearch("n:[0 TO 9]", null, null, null);
		Set<String> ids = new HashSet<String>();
		int pages = 0;
		do {
			MetricsSet page = search.search(new PagedParams(null, 2, ++pages, 0, null));
			// At most two items per server on two servers gives at most four items per page.
			assertTrue(page.size() <= 4);
			for (Item found : page) {
				// Set.add returns false for an id it already holds, so an item repeated on a later
				// page fails here.
				assertTrue(ids.add(found.getSolrId()));
			}
		} while (search.hasMore() && pages < 10);
		assertFalse(search.hasMore());
		assertEquals(5, ids.size());
		// Main's five items at two per page fill three pages (2, 2, 1), and a fourth request is
		// expected before hasMore turns false; peer's item n=9 is not among the five ids.
		assertEquals(4, pages);
	}
}
