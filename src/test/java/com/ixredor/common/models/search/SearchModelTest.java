/*
 * Runs the search model through ModelRunner against Solr holding five stored items, four of them
 * with fruit apple. It checks the items the terms find, a maximum against the total count, an
 * argument given as key:value, and an empty result when nothing matches.
 */
package com.ixredor.common.models.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.models.Result;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.SolrTestHost;
import com.ixredor.ingest.jobs.runner.ModelRunner;
import com.ixredor.jobs.Command;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The search model against the real Solr (skipped without solr.url).
 */
class SearchModelTest {

    @TempDir
    File dir;

    @Test
    void termsAndAMaximumGiveTheItemsFound() throws Exception {
        SolrTestHost.baseUrl();
        SolrTestHost.metricsDir();
        SolrTestHost.loadServers(dir);
        // Both servers are cleared so the counts below see only these five items.
        SolrTestHost.clear(SolrTestHost.main(), SolrTestHost.peer());
        MetricsSet set = new MetricsSet();
        for (String fruit : new String[] { "apple", "apple", "apple", "apple", "pear" }) {
            Item item = new Item();
            item.putString("fruit", fruit);
            // n is the set's size before the add, so the items are numbered 0 to 4 and the apples
            // are 0 to 3.
            item.putInt("n", set.size());
            set.add(item);
        }
        SolrTestHost.store(SolrTestHost.main(), set);

        Result all = new ModelRunner(new Command("search")).runModel("-terms", "fruit:apple");
        assertEquals(4, all.getSet().size());
        Set<Integer> found = new HashSet<Integer>();
        for (Item item : all.getSet()) {
            assertEquals("apple", item.getString("fruit"));
            found.add(item.getInt("n"));
        }
        assertEquals(Set.of(0, 1, 2, 3), found);

        // The model name also resolves with a capital S; three items come back, while
        // getNumberFound still reports all four matches.
        Result some = new ModelRunner(new Command("Search")).runModel("-terms", "fruit:apple", "-maxitems", "3");
        assertEquals(3, some.getSet().size());
        assertEquals(4, some.getSet().getNumberFound());
        // a key:value word keeps the colon in its value
        assertEquals(4, new ModelRunner(new Command("search")).runModel("terms:fruit:apple").getSet().size());

        // No match gives an empty set, not an exception.
        assertTrue(new ModelRunner(new Command("search")).runModel("-terms", "fruit:plum").getSet().isEmpty());
    }
}
