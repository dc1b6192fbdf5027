package com.ixredor.common.filtertable;

import com.ixredor.common.sets.MetricsSet;

/**
 * A column of a {@link FilterTable}: the key of its values, its label, type, alignment, styles, sort
 * direction and whether it can be filtered, sorted and collapsed.
 */
public class Column {

	/** The types of values a column formats. */
	public enum ColumnType {
		STRING, INT, LONG, DOUBLE, PERCENT, DATE
	}

	/** The alignments of a column; the names are the HTML align values. */
	public enum ColumnAlign {
		left, center, right
	}

	/** A value computed for a cell instead of the stored one. */
	public interface Computed {
		Object evaluate() throws Exception;
	}

	private static final String DEFAULT_COLOR = "#CCFFFF";
	private static final int DEFAULT_DECIMALS = 2;

	private String key;
	private String label;
	private ColumnType type;
	private Style style;
	private Style headerStyle;
	private MetricsSet.SortDirection sortDirection = MetricsSet.SortDirection.ASCENDING;
	private boolean visible = true;
	private boolean highlighted = false;
	private Computed computed;
	private int width;

	/**
	 * @param key the key of the column's values in each row
	 * @param align the alignment of the cells
	 * @param label the header label, or null to show the key
	 * @param type the type of the values, or null to infer it from the first value
	 */
	public Column(String key, ColumnAlign align, String label, ColumnType type) {
		this.key = key;
		this.label = label;
		this.type = type;
		this.style = new Style(null, align, null, false, false, null);
		this.headerStyle = new Style(null, ColumnAlign.center, null, true, false, null);
	}

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label != null ? label : key;
	}

	public ColumnType getType() {
		return type;
	}

	public void setType(ColumnType type) {
		this.type = type;
	}

	public boolean isFilterable() {
		return true;
	}

	public boolean isCollapsible() {
		return true;
	}

	public boolean isSortable() {
		return true;
	}

	public MetricsSet.SortDirection getSortDirection() {
		return sortDirection;
	}

	public void setSortDirection(MetricsSet.SortDirection sortDirection) {
		this.sortDirection = sortDirection;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public String getColor() {
		return DEFAULT_COLOR;
	}

	public Style getStyle() {
		return style;
	}

	public Style getHeaderStyle() {
		return headerStyle;
	}

	public int getDecimals() {
		return DEFAULT_DECIMALS;
	}

	public Computed getComputed() {
		return computed;
	}

	/**
	 * @return true when the cells show the value of the row's item rather than the token's
	 */
	public boolean isUseItem() {
		return true;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
