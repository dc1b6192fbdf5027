/*
 * Runs the headless client in this JVM against Solr, after storing four fruit items. A search
 * writes CSV to the output file and a model command writes XML. An unknown model, or an output
 * file with no command, makes the run fail.
 */
package com.ixredor.common.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.SolrTestHost;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The headless client's run, in this JVM, against the real Solr (skipped without solr.url).
 */
class HeadlessClientTest {

    @TempDir
    File dir;

    @Test
    void aSearchOrAModelCommandWritesItsResultToTheOutputFileAndAnUnknownModelFails() throws Exception {
        SolrTestHost.baseUrl();
        SolrTestHost.loadServers(SolrTestHost.metricsDir());
        SolrTestHost.clear(SolrTestHost.main(), SolrTestHost.peer());
        MetricsSet set = new MetricsSet();
        for (String fruit : new String[] { "apple", "apple", "apple", "pear" }) {
            Item item = new Item();
            item.putString("fruit", fruit);
            set.add(item);
        }
        SolrTestHost.store(SolrTestHost.main(), set);

        File csv = new File(dir, "apples.csv");
        // -max 2 caps the three stored apples at two rows.
        assertEquals(IApplication.EXIT_OK, new HeadlessClient().run(
            new String[] { "-search", "fruit:apple", "-max", "2", "-outputfile", csv.getPath() }));
        List<String> lines = Files.readAllLines(csv.toPath());
        // The file holds the two rows plus one more line, and its second line must be an apple
        // row.
        assertEquals(3, lines.size(), lines.toString());
        assertTrue(lines.get(1).contains("apple"), lines.toString());

        File xml = new File(dir, "pears.xml");
        assertEquals(IApplication.EXIT_OK, new HeadlessClient().run(
            new String[] { "-model", "search -terms \"fruit:pear\"", "-outputfile", xml.getPath() }));
        String written = Files.readString(xml.toPath());
        assertTrue(written.contains("pear"), written);
        // The pear-only query must leave every apple item out.
        assertFalse(written.contains("apple"), written);

        assertEquals(HeadlessClient.EXIT_FAILED, new HeadlessClient().run(new String[] { "-model", "nosuchmodel -a 1" }));
        // An output file alone, with neither -search nor -model, also fails.
        assertEquals(HeadlessClient.EXIT_FAILED, new HeadlessClient().run(new String[] { "-outputfile", xml.getPath() }));
    }
}
