/*
 * Checks that running a model with -filtertable or -tablesort turns its table result into an HTML
 * dashboard. The dashboard's rows are filtered and sorted, and its links run the model again with
 * a changed filter or sort. ShowSet passes its input set through unchanged. The helper show runs
 * it on a fixed five-row fruit set and returns the finished result. Each test then searches the
 * HTML for cells such as >name</td> and for run: links.
 */
package com.ixredor.common.filtertable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.broadcast.EventBroadcaster;
import com.ixredor.common.models.Model;
import com.ixredor.common.models.RecordingCaller;
import com.ixredor.common.models.Result;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;

import org.junit.jupiter.api.Test;

class FilterTableTest {

    /** A model that shows the set it is given. */
    public static class ShowSet extends Model {
        /**
         * Returns the input set unchanged, so every row in the HTML comes from fruit().
         */
        @Override
        protected Result execute() {
            return new Result(getInputResult().getSet());
        }

        @Override
        protected EventBroadcaster.DisplayType getDisplayType() {
            // Plain table display; the first test shows the flags change it to DASHBOARD, and the
            // last shows it stays TABLE without them.
            return EventBroadcaster.DisplayType.TABLE;
        }

        @Override
        public String usage() {
            return "";
        }

        @Override
        public String getDescription() {
            return "Shows the set it is given.";
        }

        @Override
        public String getTitle() {
            return "Fruit";
        }
    }

    /**
     * Weight is set from the size before each add, so apple 1, cherry 2, banana 3, date 4,
     * elderberry 5. Elderberry has an empty color, which the blank-filter and sort cases need.
     */
    private static MetricsSet fruit() {
        MetricsSet set = new MetricsSet();
        String[][] rows = { { "apple", "red" }, { "cherry", "red" }, { "banana", "yellow" }, { "date", "red" },
                { "elderberry", "" } };
        for (String[] row : rows) {
            Item item = new Item();
            item.putString("name", row[0]);
            item.putString("color", row[1]);
            item.putLong("weight", set.size() + 1);
            set.add(item);
        }
        return set;
    }

    private static Result show(String... args) {
        ShowSet model = new ShowSet();
        // finish must run before getResult for the test to read the finished result.
        model.run(new RecordingCaller(true), null, null, new Result(fruit()), args);
        model.finish();
        return model.getResult();
    }

    @Test
    void aRunWithFilterAndSortFlagsShowsItsSetAsAFilteredSortedTableWithLinks() {
        // Both flags take a column, a pipe, and then a value or a direction.
        Result result = show("-filtertable", "color|red", "-tablesort", "name|DESCENDING");
        String html = result.getDisplayText();

        assertEquals(EventBroadcaster.DisplayType.DASHBOARD, result.getDisplayType());
        assertFalse(html.contains(">banana</td>"));
        // Descending by name keeps date, cherry and apple in that order, with banana filtered out.
        assertTrue(html.indexOf(">date</td>") < html.indexOf(">cherry</td>"));
        assertTrue(html.indexOf(">cherry</td>") < html.indexOf(">apple</td>"));
        // the links run the model again with a new filter or sort
        assertTrue(html.contains("run:ShowSet -filtertable \"color|REMOVEFILTER"), html);
        // The sort link offers the opposite direction, ASCENDING.
        assertTrue(html.contains("run:ShowSet -tablesort \"name|ASCENDING\""), html);
        // the filter bar offers the other values of the filtered column
        assertTrue(html.contains("run:ShowSet -filtertable &quot;color|yellow&quot;"), html);
    }

    @Test
    void aFilterOnBlankValuesOrAnUnknownColumnKeepsTheRightRows() {
        // (blank) matches only empty values, so apple, whose color is red, is dropped.
        assertFalse(show("-filtertable", "color|(blank)").getDisplayText().contains(">apple</td>"));
        // sorting by a column with an empty cell keeps that cell's row
        assertTrue(show("-tablesort", "color|ASCENDING").getDisplayText().contains(">elderberry</td>"));
        // A filter on a column that no row has does not remove banana.
        assertTrue(show("-filtertable", "nosuchcolumn|x").getDisplayText().contains(">banana</td>"));
    }

    @Test
    void aFilterOnAFewWholeNumbersKeepsTheRowsInItsRange() {
        // The bracketed range includes both ends, so weights 1 and 2 (apple, cherry) stay while 3
        // and 4 (banana, date) go.
        String html = show("-filtertable", "weight|[1.0 - 2.0]").getDisplayText();
        assertTrue(html.contains(">apple</td>") && html.contains(">cherry</td>"), html);
        assertFalse(html.contains(">banana</td>") || html.contains(">date</td>"), html);
    }

    @Test
    void anHtmlTableSortLinkSortsTheTableAndOffersTheOtherDirection() {
        // The ampersand form, as an HTML sort link sends it, also sorts descending, so date comes
        // before apple.
        String html = show("-tablesort", "name&DESCENDING").getDisplayText();
        assertTrue(html.indexOf(">date</td>") < html.indexOf(">apple</td>"), html);
        assertTrue(html.contains("run:ShowSet -tablesort \"name\"&ASCENDING"), html);
        // The hidden index column's tag never reaches the HTML.
        assertFalse(html.contains("auto_index_tag"));
        // the rows leave the hidden index column out, as the header row does
        String[] rows = html.split("<tr ");
        // Each later row must have as many <td pieces as the third piece of the split, so no row
        // carries an extra hidden cell.
        for (int i = 3; i < rows.length; i++) {
            assertEquals(rows[2].split("<td").length, rows[i].split("<td").length, html);
        }
    }

    @Test
    void aRunWithoutTheFlagsKeepsItsTableDisplay() {
        Result result = show();
        assertEquals(EventBroadcaster.DisplayType.TABLE, result.getDisplayType());
        // Without flags no HTML is produced.
        assertEquals(null, result.getDisplayText());
    }
}
