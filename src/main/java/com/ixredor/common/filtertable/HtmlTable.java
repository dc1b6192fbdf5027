/*
 * Builds an HTML table string from a MetricsSet: each item becomes a row keyed by an index column,
 * and each tag becomes a column. The rows can be reordered by one column before rendering. render
 * drives the whole path: construction, loadRows, an optional sortByColumnSpec, then toHtml. The
 * rows map's insertion order is the output order, so each sort rebuilds that map. toHtml adjusts
 * every cell's ViewConfig in a fixed sequence (sort links and column colouring, row highlights,
 * merge with column styles, per-cell highlight) before emitting markup, and header links rerun
 * runTarget with a -tablesort argument that flips that column's direction.
 */
package com.ixredor.common.filtertable;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public final class HtmlTable {
    /**
     * Sentinel meaning "show every row"; loadRows and toHtml replace it with the actual row count.
     */
    private static Integer noLimit = Integer.MAX_VALUE;
    private static String autoIndexTagName = "auto_index_tag";

    private static String evenRowColor = "#CCFFCC";
    private static String oddRowColor = "#CCFFFF";
    private LinkedHashMap<Object, SortedRecord> rows;
    private ArrayList<Column2> columns;

    private ViewConfig defaultStyle;
    /**
     * When true, only the generated auto_index_tag column is left out of the output; an index
     * column named by the caller is still shown.
     */
    private boolean hideIndex = true;


    private String caption;
    private String rowClass;
    private String extraClass;
    private int extraHeight;
    private int extraWidth;
    private boolean extraFlagOne;
    private boolean extraFlagTwo;
    private boolean extraFlagThree;
    private int rowLimit = noLimit;
    /**
     * Background used in toHtml for cells that are both in a dirty row and in a column whose style
     * is enabled.
     */
    private String highlightColor = "#CCFFFF";
    private String headerRowClass = "";
    private String tableClass = "border";
    private String runTarget;

    public HtmlTable() {
        this("");
    }

    /**
     * Only this constructor sets runTarget, and without a non-empty runTarget prepareSortLinks
     * adds no header links.
     */
    private HtmlTable(String caption, String runTarget) {
        this(caption);
        this.runTarget = runTarget;
    }


    /**
     * Renders a set as a table whose header links run the target again with -tablesort COLUMN&DIRECTION.
     * @param sort the sort selection of this run, or null
     */
    public static String render(MetricsSet set, String caption, String runTarget, String sort) {
        // Always loads with the generated index, so rows keep the set's order until a sort spec
        // such as "price&DESCENDING" reorders them.
        HtmlTable table = new HtmlTable(caption, runTarget);
        table.loadRows(set, null, null, noLimit);
        if (sort != null) {
            table.sortByColumnSpec(sort);
        }
        return table.toHtml();
    }

    /**
     * Linear search by exact name; returns null when no column matches.
     */
    private Column2 findColumn(String columnName) {
        for (Column2 col : columns) {
            if (col.name.equals(columnName)) {
                return col;
            }
        }
        return null;
    }

    /**
     * defaultStyle only styles the caption row: group becomes colspan='100%' and tooltip becomes
     * the class attribute in styleAttributes.
     */
    private HtmlTable(String caption) {
        this.caption = caption;
        rows = new LinkedHashMap<>();
        columns = new ArrayList<>();
        defaultStyle = new ViewConfig();
        defaultStyle.group = "100%";
        defaultStyle.tooltip = "altmajorheading";
    }

    /**
     * Fills columns and rows from the set; the index column is always first, followed by the other
     * tags in getTags order.
     */
    private void loadRows(MetricsSet items, String indexTag, ArrayList<String> rendered, int rowLimit) {


        // The limit becomes the item count here, for example 25 items gives rowLimit 25.
        this.rowLimit = rowLimit == noLimit ? items.size() : rowLimit;
        ArrayList<String> allHeaders = items.getTags();
        String autoIndexHeader;
        // With no index tag, each item is written a running number under auto_index_tag (0, 1, 2,
        // ...), so the input items themselves gain that tag.
        if (indexTag == null || indexTag.isEmpty()) {
            autoIndexHeader = autoIndexTagName;
            int value = 0;
            for (Item rw : items) {
                rw.putInt(autoIndexHeader, value++);
            }
        } else {
            autoIndexHeader = indexTag;
        }

        // The index column is added first and skipped in the header loop below, so it never
        // appears twice.
        columns.add(new Column2(autoIndexHeader));

        for (String header : allHeaders) {
            if (!header.equals(autoIndexHeader))
                columns.add(new Column2(header));
        }

        for (Item rw : items) {

            // Rows are keyed by the index value, whose toString must not fail. A repeated key
            // replaces the earlier record but keeps its first position, because re-putting a
            // LinkedHashMap key does not change its order.
            rows.put(rw.get(autoIndexHeader), new SortedRecord(rw.get(autoIndexHeader).toString()));
            for (Column2 header : columns) {

                Object value = rw.get(header.name);
                // A column named "price" is switched to DOUBLE, so its cells pass through
                // formatDouble in toHtml.
                if (header.name.equals("price")) {
                    header.type = Column2.ColumnType.DOUBLE;
                }
                // Looks the record up again by key, so with a repeated key the cells go into the
                // replacing record.
                rows.get(rw.get(autoIndexHeader)).entries.put(header.name, new WorkbenchUtil(value));
            }
        }
    }

    /**
     * Loads exactly as loadRows does, with the limit taken as a parameter.
     */
    private void loadRowsWithLimit(MetricsSet items, String indexTag, int rowLimit) {


        this.rowLimit = rowLimit == noLimit ? items.size() : rowLimit;
        ArrayList<String> allHeaders = items.getTags();
        String autoIndexHeader;
        if (indexTag == null || indexTag.isEmpty()) {
            autoIndexHeader = autoIndexTagName;
            int value = 0;
            for (Item rw : items) {
                rw.putInt(autoIndexHeader, value++);
            }
        } else {
            autoIndexHeader = indexTag;
        }

        columns.add(new Column2(autoIndexHeader));

        for (String header : allHeaders) {
            if (!header.equals(autoIndexHeader))
                columns.add(new Column2(header));
        }

        for (Item rw : items) {

            rows.put(rw.get(autoIndexHeader), new SortedRecord(rw.get(autoIndexHeader).toString()));
            for (Column2 header : columns) {

                Object value = rw.get(header.name);
                if (header.name.equals("price")) {
                    header.type = Column2.ColumnType.DOUBLE;
                }
                rows.get(rw.get(autoIndexHeader)).entries.put(header.name, new WorkbenchUtil(value));
            }
        }
    }

    /**
     * Uses the given tag as the row key and shows all rows.
     */
    private void loadRowsByKey(MetricsSet items, String indexTag) {
        loadRowsWithLimit(items, indexTag, noLimit);
    }

    /**
     * An empty tag selects the generated running index.
     */
    private void loadRowsWithDefaultKey(MetricsSet items, int rowLimit) {
        loadRowsWithLimit(items, "", rowLimit);
    }

    /**
     * Accepts "NAME" or "NAME&DIRECTION". The name must match a column, and DIRECTION must be an
     * exact SortDirection constant name or valueOf throws.
     */
    private void sortByColumnSpec(String sortSpecToken) {
        String colName;
        Column2 column;
        // Storing the parsed direction on the column matters: prepareSortLinks flips it later, so
        // after a DESCENDING sort the header links to ASCENDING.
        if (sortSpecToken.contains("&")) {
            String[] stoks = sortSpecToken.split("&");
            column = findColumn(stoks[0]);
            column.sortDirection = MetricsSet.SortDirection.valueOf(stoks[1]);
            sortSpecToken = stoks[0];
        } else {
            column = findColumn(sortSpecToken);
        }
        // Without "&", the column's current direction is used.
        MetricsSet.SortDirection sortDirection = column.sortDirection;
        String sortColumn = sortSpecToken;

        ArrayList<SortedRecord> sortedRows = new ArrayList<>();
        for (Object key : rows.keySet())
            sortedRows.add(rows.get(key));
        // Any direction other than DESCENDING, null included, sorts ascending.
        final int order = sortDirection == MetricsSet.SortDirection.DESCENDING ? -1 : 1;
        Collections.sort(sortedRows, new Comparator() {

                    private int compareRecords(SortedRecord item1, SortedRecord item2) {
                            try {
                                Object o1Val = item1.entries.get(sortColumn).value;
                                Object o2Val = item2.entries.get(sortColumn).value;
                                // Unset values go last in either direction, because the 1 and -1
                                // returned for them are not multiplied by order. For example, 3,
                                // unset and 1 sorted descending give 3, 1, unset. A comparison
                                // that throws, such as mismatched types, counts as equal, and
                                // Collections.sort is stable, so those rows keep their prior
                                // order.
                                return Item.isNotSet(o1Val) && Item.isNotSet(o2Val) ? 0 : Item.isNotSet(o1Val) ? 1 : Item.isNotSet(o2Val) ? -1 : (((Comparable)o1Val).compareTo(o2Val)) * order;   } catch  ( Exception ex) {
                            return 0;
                        }
                    }

                    public final int compare(Object item1, Object item2) {
                        return this.compareRecords((SortedRecord) item1, (SortedRecord) item2);
                    }

        });

        // Rendering iterates the map, so it is rebuilt in the sorted order.
        rows = new LinkedHashMap<>();
        for (int i = 0; i < sortedRows.size(); i++) {
            rows.put(sortedRows.get(i).key, sortedRows.get(i));
        }
    }

    /**
     * Does the same sort as sortByColumnSpec with the column and direction already chosen, and
     * leaves the column's stored direction untouched.
     */
    private void sortByColumn(String sortColumn, MetricsSet.SortDirection sortDirection) {
        ArrayList<SortedRecord> sortedRows = new ArrayList<>();
        for (Object key : rows.keySet())
            sortedRows.add(rows.get(key));
        final int order = sortDirection == MetricsSet.SortDirection.DESCENDING ? -1 : 1;
        Collections.sort(sortedRows, new Comparator() {

                    private int compareRecords(SortedRecord item1, SortedRecord item2) {
                        try {
                            Object o1Val = item1.entries.get(sortColumn).value;
                            Object o2Val = item2.entries.get(sortColumn).value;
                            return Item.isNotSet(o1Val) && Item.isNotSet(o2Val) ? 0 : Item.isNotSet(o1Val) ? 1 : Item.isNotSet(o2Val) ? -1 : ((Comparable) o1Val).compareTo(o2Val) * order;   } catch  ( Exception ex) {
                            return 0;
                        }
                    }

                    public final int compare(Object item1, Object item2) {
                        return this.compareRecords((SortedRecord) item1, (SortedRecord) item2);
                    }

        });

        rows = new LinkedHashMap<>();
        for (int i = 0; i < sortedRows.size(); i++) {
            rows.put(sortedRows.get(i).key, sortedRows.get(i));
        }
    }

    /**
     * Sorts the given list in place with the same comparator rules and leaves rows unchanged.
     */
    private void sortList(ArrayList<SortedRecord> sortedRows, String sortColumn, MetricsSet.SortDirection sortDirection) {
        final int order = sortDirection == MetricsSet.SortDirection.DESCENDING ? -1 : 1;
        Collections.sort(sortedRows, new Comparator() {

                    private int compareRecords(SortedRecord item1, SortedRecord item2) {
                        try {
                            Object o1Val = item1.entries.get(sortColumn).value;
                            Object o2Val = item2.entries.get(sortColumn).value;
                            return Item.isNotSet(o1Val) && Item.isNotSet(o2Val) ? 0 : Item.isNotSet(o1Val) ? 1 : Item.isNotSet(o2Val) ? -1 : (((Comparable)o1Val).compareTo(o2Val)) * order;   } catch  ( Exception ex) {
                            return 0;
                        }
                    }

                    public final int compare(Object item1, Object item2) {
                        return this.compareRecords((SortedRecord) item1, (SortedRecord) item2);
                    }

                }
        );
    }

    /**
     * Sets the colouring flag on every column with that name.
     */
    private void setColumnColored(String column, boolean colored) {
        for (Column2 col : columns) {
            if (col.name.equals(column)) {

                col.style.enabled = colored;
            }
        }
    }

    /**
     * Runs first in toHtml, so cell colours set here can be overridden by later steps.
     */
    private void prepareSortLinks () {
        for (Column2 column : columns) {
            if (column.sortable && runTarget != null && !runTarget.isEmpty() && column.headerStyle.key == null) {
                // Flips the direction before building the link, so the link asks for the opposite
                // order. For a "price" column currently ascending, the link is run:TARGET
                // -tablesort "price"&DESCENDING. Because it only runs while headerStyle.key is
                // null, each column is flipped at most once.
                column.sortDirection = column.sortDirection == MetricsSet.SortDirection.DESCENDING ? MetricsSet.SortDirection.ASCENDING : MetricsSet.SortDirection.DESCENDING;
                column.headerStyle.key = "run:" + runTarget + " -tablesort \"" + column.name + "\"&" + column.sortDirection.name();
            }
            // Copies the column's colouring flag to every cell in that column, and its label only
            // when colouring is on.
            for (SortedRecord rw : rows.values()) {
                rw.entries.get(column.name).settings.enabled = column.style.enabled;
                if (rw.entries.get(column.name).settings.enabled) {
                    rw.entries.get(column.name).settings.label = column.style.label;
                }
            }
        }
    }

    private void applyRowHighlights () {
        // highlight every cell of flagged rows
        for (SortedRecord rw : rows.values()) {
            // Dirty rows override the column colouring just applied, using the row's own colour
            // name.
            if(rw.dirty)
                for (WorkbenchUtil wb : rw.entries.values()) {
                    wb.settings.enabled = true;
                    wb.settings.label = rw.defaultColorName;
                }
        }
    }

    /**
     * A cell value wins when it is non-null (and non-empty for strings), otherwise the column
     * value is used.
     */
    private void mergeCellStyles () {
        for (SortedRecord rw : rows.values()) {
            for (Column2 column : columns) {
                WorkbenchUtil cell = rw.entries.get(column.name);
                ViewConfig cellStyle = cell.settings;

                // enabled is not copied, so after this step it holds whatever a new ViewConfig
                // starts with until the row loop in toHtml decides it.
                ViewConfig style = new ViewConfig();
                style.type = cellStyle.type != null ? cellStyle.type : column.style.type;
                style.tooltip = cellStyle.tooltip != null  && !cellStyle.tooltip.isEmpty() ? cellStyle.tooltip : column.style.tooltip;
                style.key = cellStyle.key != null && !cellStyle.key.isEmpty() ? cellStyle.key : column.style.key;
                style.label = cellStyle.label != null && !cellStyle.label.isEmpty() ? cellStyle.label :column.style.label;
                style.visible = cellStyle.visible != null ? cellStyle.visible : column.style.visible;
                cell.settings =  style;
            }
        }
    }

    /**
     * Applies the same precedence as mergeCellStyles to one pair of styles and returns a new
     * object, leaving both inputs unchanged.
     */
    private static ViewConfig mergeStyles (ViewConfig cellStyle, ViewConfig columnStyle) {
        ViewConfig style = new ViewConfig();

        style.type = cellStyle.type != null ? cellStyle.type : columnStyle.type;
        style.tooltip = cellStyle.tooltip != null  && !cellStyle.tooltip.isEmpty() ? cellStyle.tooltip : columnStyle.tooltip;
        style.key = cellStyle.key != null && !cellStyle.key.isEmpty() ? cellStyle.key : columnStyle.key;
        style.label = cellStyle.label != null && !cellStyle.label.isEmpty() ? cellStyle.label :columnStyle.label;
        style.visible = cellStyle.visible != null ? cellStyle.visible : columnStyle.visible;

        return style;
    }

    /**
     * Emits the caption row, then the header row, then up to rowLimit data rows in map order.
     */
    private String toHtml() {

        // A limit still at the sentinel becomes the current row count.
        if (rowLimit == noLimit)
            rowLimit = rows.size();

        // The order of the three style passes matters, because each one overwrites fields the
        // previous one set.
        prepareSortLinks();


        applyRowHighlights();

        // fill unset cell styles from the column styles
        mergeCellStyles();

        StringBuffer html = new StringBuffer();

        html.append("<table class='" + tableClass + "'>");

        if ( caption != null && !caption.isEmpty())
            html.append("<tr " + styleAttributes(defaultStyle, "") + "><td "  + styleAttributes(defaultStyle, "") + " >" + FilterTable.escapeHtml(caption) + "</td></tr>");

        html.append("<tr class='" + headerRowClass + "'>");
        for (Column2 header : columns) {

            // honor hide index
            if (hideIndex && header.name.equals(autoIndexTagName)) {
                continue;
            }

            html.append(cellHtml(header.header, header.headerStyle));
        }
        html.append("</tr>");

        int sampleCount = 0;
        for (Object key : rows.keySet()) {
            // Rows beyond rowLimit are skipped while the loop still walks the remaining keys.
            if ( sampleCount < rowLimit) {
                rows.get(key);
                html.append("<tr class='" + rows.get(key).description + "'>");
                for (Column2 header : columns ) {

                    if (hideIndex && header.name.equals(autoIndexTagName)) {
                        continue;
                    }

                    // A missing cell or a null value renders as the literal text null without
                    // styling.
                    if (!rows.containsKey(key) || !rows.get(key).entries.containsKey(header.name) || rows.get(key).entries.get(header.name).value == null) {
                        html.append("<td>null</td>");
                        continue;
                    }

                    SortedRecord row = rows.get(key);
                    WorkbenchUtil cell = rows.get(key).entries.get(header.name);
                    // A dirty row in a coloured column always takes highlightColor. Otherwise, an
                    // undecided cell is coloured if either the row is dirty (row colour) or the
                    // column is coloured (column label).
                    if ( row.dirty && header.style.enabled) {
                        cell.settings.enabled = true;
                        cell.settings.label = highlightColor;
                    } else if (cell.settings.enabled == null) {
                        cell.settings.enabled = row.dirty || header.style.enabled;
                        cell.settings.label = row.dirty ? row.defaultColorName : header.style.label;
                    }


                    Object bucketVal = cell.value;

                    Column2.ColumnType type1 = header.type;
                    int precision = header.precision;
                    String value = null;
                    switch (type1) {

                        case PERCENT:
                            // An empty string value passes through unformatted. PERCENT and LONG
                            // cast the value, so it must already be a Double or a Long, while INT
                            // and DOUBLE parse its text, so a string such as "42" also works.
                            value = bucketVal.toString().isEmpty() ? bucketVal.toString() : formatPercent ((double)bucketVal, precision);
                            break;
                        case INT:
                            value = bucketVal.toString().isEmpty() ? bucketVal.toString() : formatInt (Integer.valueOf(bucketVal.toString()));
                            break;
                        case DOUBLE:
                            value = bucketVal.toString().isEmpty() ? bucketVal.toString() : formatDouble (Double.valueOf(bucketVal.toString()), precision);
                            break;
                        case LONG:
                            value = bucketVal.toString().isEmpty() ? bucketVal.toString() : formatLong ((long)bucketVal);
                            break;
                        case STRING:
                            value = bucketVal.toString();
                            break;
                    }

                    // cellHtml needs settings.enabled to be non-null, because it unboxes it.
                    html.append(cellHtml(value, cell.settings));
                }
                html.append("</tr>");
                sampleCount++;
            }
        }
        html.append("</table>");
        return html.toString();
    }

    /**
     * Applies the highlight and formatting rules of toHtml's row loop to one cell and returns its
     * td markup.
     */
    private String renderCell (SortedRecord row, Column2 header, WorkbenchUtil cell) {
        {
            if (row.dirty && header.style.enabled) {
                cell.settings.enabled = true;
                cell.settings.label = highlightColor;
            } else if (cell.settings.enabled == null) {
                cell.settings.enabled = row.dirty || header.style.enabled;
                cell.settings.label = row.dirty ? row.defaultColorName : header.style.label;
            }


            Object bucketVal = cell.value;

            Column2.ColumnType type1 = header.type;
            int precision = header.precision;
            String value = null;
            switch (type1) {

                case PERCENT:
                    value = bucketVal.toString().isEmpty() ? bucketVal.toString() : formatPercent ((double)bucketVal, precision);
                    break;
                case INT:
                    value = bucketVal.toString().isEmpty() ? bucketVal.toString() : formatInt (Integer.valueOf(bucketVal.toString()));
                    break;
                case DOUBLE:
                    value = bucketVal.toString().isEmpty() ? bucketVal.toString() : formatDouble (Double.valueOf(bucketVal.toString()), precision);
                    break;
                case LONG:
                    value = bucketVal.toString().isEmpty() ? bucketVal.toString() : formatLong ((long)bucketVal);
                    break;
                case STRING:
                    value = bucketVal.toString();
                    break;
            }

            return cellHtml(value, cell.settings);
        }
    }

    /**
     * The style's tooltip becomes the class attribute and its caption becomes inline CSS ahead of
     * the background colour. The type name becomes align and group becomes colspan.
     */
    private static String styleAttributes(ViewConfig style, String defaultColor) {
        String textColor = defaultColor;

        StringBuffer attributes = new StringBuffer("");
        if (style.tooltip != null && !style.tooltip.isEmpty()) {
            attributes.append("class='" + style.tooltip + "'");
        }

        // The background-color is emitted even when the colour is empty.
        if (style.caption != null && !style.caption.isEmpty())
            attributes.append("style='" + style.caption+";" + " background-color:" + textColor + ";' ");
        else
            attributes.append("style='background-color:" + textColor + ";'");

        if (style.type != null)
            attributes.append("align='" + style.type.name()+ "' ");
        if (style.group != null && !style.group.isEmpty())
            attributes.append("colspan='" + style.group + "'");

        return attributes.toString();
    }

    /**
     * The value is escaped before any bold or link markup is wrapped around it.
     */
    private String cellHtml (String value, ViewConfig style) {
        StringBuffer ret = new StringBuffer();

        // The label is the background colour only when enabled is true; otherwise the colour is
        // empty.
        String textColor = style.enabled.booleanValue() ? style.label : "";
        ret.append("<td " + styleAttributes(style, textColor) + ">");

        String content = FilterTable.escapeHtml(value);
        // visible set to true means bold text here.
        if (style.visible != null && style.visible.booleanValue()) {
            content = "<b>" + content + "</b>";
        }
        // A non-empty key wraps the content in a link, which is how the sort links from
        // prepareSortLinks reach the header cells.
        ret.append(style.key == null || style.key.isEmpty() ? content :  "<a href='" + style.key + "'>" + content + "</a>");
        ret.append("</td>");
        return ret.toString();
    }

    /**
     * Uses the same per-type rules as the switch in toHtml and returns null for an unmatched type.
     */
    private String formatValue(Object bucketVal, Column2.ColumnType type, int precision) {
        String value = null;
        switch (type) {

            case PERCENT:
                value = bucketVal.toString().isEmpty() ? bucketVal.toString() : formatPercent((double) bucketVal, precision);
                break;
            case INT:
                value = bucketVal.toString().isEmpty() ? bucketVal.toString() : formatInt(Integer.valueOf(bucketVal.toString()));
                break;
            case DOUBLE:
                value = bucketVal.toString().isEmpty() ? bucketVal.toString() : formatDouble(Double.valueOf(bucketVal.toString()), precision);
                break;
            case LONG:
                value = bucketVal.toString().isEmpty() ? bucketVal.toString() : formatLong((long) bucketVal);
                break;
            case STRING:
                value = bucketVal.toString();
                break;
        }
        return value;
    }

    /**
     * The extreme long values are treated as blanks; others get grouping and no decimals, for
     * example 1234567 becomes "1,234,567" in an English default locale.
     */
    private String formatLong(long bucketVal) {
        return bucketVal == Long.MAX_VALUE || bucketVal == Long.MIN_VALUE ? "" : formatDouble(bucketVal, 0);
    }

    /**
     * Like formatLong, Integer.MAX_VALUE and Integer.MIN_VALUE render as empty.
     */
    private String formatInt(int bucketVal) {
        return bucketVal == Integer.MAX_VALUE || bucketVal == Integer.MIN_VALUE ? "" : formatDouble(bucketVal, 0);
    }

    /**
     * NaN renders empty. Otherwise the value is grouped with the given number of decimals in the
     * default locale, for example 1234.5 with precision 2 gives "1,234.50".
     */
    private static String formatDouble(double val, int precision) {
        if (Double.isNaN(val))
            return "";
        return String.format("%1$,." + precision + "f", val);
    }

    /**
     * The value is not scaled by 100, so 12.34 with precision 1 gives "12.3%".
     */
    private static String formatPercent(double val, int precision) {
        if (Double.isNaN(val))
            return "";
        return String.format("%1$,." + precision + "f%%", val);
    }
}
