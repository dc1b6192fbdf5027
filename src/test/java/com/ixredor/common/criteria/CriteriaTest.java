/*
 * Checks Criteria as groups joined by OR, each a set of conditions joined by AND, read from and
 * written to XML. Equality tests ignore case, and numeric min and max bounds include their ends.
 * Both properties are shown by the matches calls. The second test edits rows by position, then
 * looks up and removes values, and checks that clone, equals and XML escaping survive a round
 * trip.
 */
package com.ixredor.common.criteria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

import com.ixredor.common.sets.Item;

class CriteriaTest {

    /**
     * Rating is stored as an int and spread as a double, so the numeric bounds are checked against
     * both kinds.
     */
    private static Item item(String sector, int rating, double spread) {
        Item item = new Item();
        item.put("sector", sector);
        item.put("rating", rating);
        item.put("spread", spread);
        return item;
    }

    @Test
    void orOfAndGroupsMatchesWritesAndParsesBack() throws Exception {
        // (sector = bank AND 100 <= spread <= 200) OR (sector = energy AND rating <= 3)
        String xml = "<criteria><or><and>"
                + "<criterion><tag>sector</tag><equals>Bank</equals><min>null</min><max>null</max></criterion>"
                + "<criterion><tag>spread</tag><equals>null</equals><min>100</min><max>200</max></criterion>"
                + "</and><and>"
                + "<criterion><tag>sector</tag><equals>energy</equals><min>null</min><max>null</max></criterion>"
                + "<criterion><tag>rating</tag><equals>null</equals><min>null</min><max>3</max></criterion>"
                + "</and></or></criteria>";
        // The string acceptor is only a constructor argument here; nothing below depends on it.
        Criteria criteria = new Criteria("acceptor");
        criteria.parseXml(xml);

        // Size counts the two AND groups, not the four criteria.
        assertEquals(2, criteria.size());
        assertTrue(criteria.matches(item("bank", 9, 150.0)));
        // 200 equals the max of 200, so the upper bound is inclusive.
        assertTrue(criteria.matches(item("bank", 9, 200.0)));
        // Spread 250 is above 200, and the second group needs sector energy, so rating 1 cannot
        // help.
        assertFalse(criteria.matches(item("bank", 1, 250.0)));
        // Energy matches energy regardless of case; rating 3 equals the max of 3, and spread has
        // no bound in that group.
        assertTrue(criteria.matches(item("Energy", 3, 900.0)));
        assertFalse(criteria.matches(item("energy", 4, 900.0)));
        // No group names utility, so the item fails even though its spread is within 100 to 200.
        assertFalse(criteria.matches(item("utility", 1, 150.0)));

        // Writing back gives the exact input text, including the null placeholders and the
        // original capitals of Bank.
        assertEquals(xml, criteria.toXml());
        Criteria copy = new Criteria("acceptor");
        copy.parseXml(criteria.toXml());
        assertEquals(criteria, copy);
        // Values come back as stored (Bank, not bank), even though matching ignores case.
        assertEquals(Set.of("Bank", "energy"), criteria.valuesFor("sector", Criteria.MatchKind.EQUALS));
    }

    @Test
    void rowsAreAddedAndRemovedByValue() throws Exception {
        Criteria criteria = new Criteria("acceptor");
        assertTrue(criteria.isEmpty());
        // Each addKey starts a new row, so the copy made below has size 2.
        criteria.addKey(0, "instrument_id");
        criteria.setValue(0, 0, "XS123");
        criteria.addKey(1, "instrument_id");
        criteria.setValue(1, 0, "XS456");

        // The clone is taken before the removal, so it keeps both rows and is no longer equal to
        // the edited criteria.
        Criteria copy = (Criteria) criteria.clone();
        // The lowercase xs456 finds XS456, so hasValue also ignores case.
        assertTrue(criteria.hasValue("instrument_id", "xs456", Criteria.MatchKind.EQUALS));
        assertTrue(criteria.removeValue("instrument_id", "XS456", Criteria.MatchKind.EQUALS));
        assertEquals(Set.of("XS123"), criteria.valuesFor("instrument_id", Criteria.MatchKind.EQUALS));
        assertEquals(2, copy.size());
        assertFalse(criteria.equals(copy));

        // a value with XML's own characters is written so that it reads back
        criteria.setValue(0, 0, "AT&T <B>");
        Criteria parsed = new Criteria("acceptor");
        parsed.parseXml(criteria.toXml());
        assertEquals(Set.of("AT&T <B>"), parsed.valuesFor("instrument_id", Criteria.MatchKind.EQUALS));
    }
}
