/*
 * Exercises the item set's in-memory operations on four sample bonds: filtering, sorting by one or
 * several tags, lookup by value, grouping into subset maps, subset trees and matcher maps, and
 * export to CSV, tab-separated text and XML. Each test builds its own set, so a sort in one test
 * cannot affect another. The order-sensitive assertions expect filtering and grouping to keep
 * insertion order.
 */
package com.ixredor.common.sets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixredor.common.sets.MetricsSet.SortDirection;
import com.ixredor.common.sets.export.MetricsSetCsvExporter;
import com.ixredor.common.sets.export.MetricsSetTabExporter;
import com.ixredor.common.sets.export.MetricsSetXmlExporter;

class MetricsSetTest {

    @TempDir
    File dir;

    /**
     * Stores issuer and rating as strings and price as a double under plain tags.
     */
    private static Item bond(String issuer, String rating, double price) {
        Item item = new Item();
        item.put("issuer", issuer);
        item.put("rating", rating);
        item.put("price", price);
        return item;
    }

    private static MetricsSet bonds() {
        MetricsSet set = new MetricsSet();
        set.add(bond("ACME", "AA", 101.5));
        set.add(bond("BETA", "BB", 95.25));
        set.add(bond("ACME", "BB", 99.0));
        set.add(bond("CORP", "AA", 100.0));
        return set;
    }

    private static List<Object> values(MetricsSet set, String tag) {
        List<Object> values = new ArrayList<Object>();
        for (Item item : set) {
            values.add(item.get(tag));
        }
        return values;
    }

    @Test
    void filterSortAndLookUp() {
        MetricsSet set = bonds();

        MetricsSet cheap = set.filter(item -> item.getDouble("price") < 100.0);
        // Only 95.25 (BETA) and 99.0 (ACME) are below 100.0; CORP's 100.0 is left out because the
        // comparison is strict.
        assertEquals(List.of("BETA", "ACME"), values(cheap, "issuer"));

        set.sort("price", SortDirection.DESCENDING);
        assertEquals(List.of(101.5, 100.0, 99.0, 95.25), values(set, "price"));

        set.sort(SortDirection.ASCENDING, "issuer", "price");
        // Sorted by issuer, with ties broken by price: ACME 99.0, ACME 101.5, BETA 95.25, CORP
        // 100.0.
        assertEquals(List.of(99.0, 101.5, 95.25, 100.0), values(set, "price"));

        assertEquals(2, set.lookup("issuer", "ACME").size());
    }

    @Test
    void groupIntoSubsetsTreesAndMatcherMaps() throws Exception {
        MetricsSet set = bonds();

        SubsetMap byRating = set.getSubsets("rating");
        // Rating AA holds ACME 101.5 and CORP 100.0, in their original order.
        assertEquals(List.of("ACME", "CORP"), values(byRating.get("AA"), "issuer"));

        // There is one direction per level: rating descending puts BB before AA, and issuer
        // ascending orders within each; a direction array of the wrong length is refused with
        // ValidationException.
        SubsetTree tree = set.getSubsetTree(new SortDirection[] {SortDirection.DESCENDING, SortDirection.ASCENDING},
                "rating", "issuer");
        SubsetTree bb = tree.getMetricsSet("BB");
        assertNotNull(bb);
        assertEquals(2, bb.size());
        assertEquals(4, tree.getRowCount());
        assertThrows(ValidationException.class,
                () -> set.getSubsetTree(new SortDirection[] {SortDirection.ASCENDING}, "rating", "issuer"));

        // Items group together when their issuers are equal: ACME has two items, BETA and CORP one
        // each, so three groups. The set was not sorted in this test, so get(0) is ACME 101.5,
        // whose group holds two items.
        MatcherMap sameIssuer = new MatcherMap((a, b) -> a.get("issuer").equals(b.get("issuer")), set);
        assertEquals(3, sameIssuer.size());
        assertEquals(2, sameIssuer.get(set.get(0)).size());
    }

    @Test
    void exportToCsvTabAndXml() throws Exception {
        MetricsSet set = new MetricsSet();
        set.add(bond("ACME, Inc", "AA", 101.5));

        File csv = new File(dir, "bonds.csv");
        new MetricsSetCsvExporter(set, csv).export();
        List<String> csvLines = Files.readAllLines(csv.toPath());
        assertEquals("issuer,rating,price", csvLines.get(0));
        // The comma forces quotes around the issuer, and price is written with two decimals, so
        // 101.5 becomes 101.50; the header row lists the tags in the order they were put.
        assertEquals("\"ACME, Inc\",AA,101.50", csvLines.get(1));

        File tab = new File(dir, "bonds.tab");
        new MetricsSetTabExporter(set, tab).export();
        // In the tab format, the comma inside the issuer needs no quotes.
        assertEquals("ACME, Inc\tAA\t101.50", Files.readAllLines(tab.toPath()).get(1));

        StringWriter xml = new StringWriter();
        new MetricsSetXmlExporter(set, xml).export();
        // Each tag becomes an element inside its item, with the price written with two decimals as
        // in the text formats.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<set>\n<item>\n<issuer>ACME, Inc</issuer>\n"
                + "<rating>AA</rating>\n<price>101.50</price>\n</item>\n</set>\n", xml.toString());
    }
}
