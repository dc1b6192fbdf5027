package com.ixredor.common.filtertable;

import com.ixredor.common.sets.MetricsSet;

/**
 * A column of an {@link HtmlTable}: its name (the key of its values), header, value type and precision,
 * sorting, and the styles of its cells and header.
 */
public class Column2 {

	/** The types of values a column formats. */
	public enum ColumnType {
		STRING, INT, LONG, DOUBLE, PERCENT
	}

	public String name;
	public String header;
	public ColumnType type = ColumnType.STRING;
	public int precision = 2;
	public boolean sortable = true;
	public MetricsSet.SortDirection sortDirection;
	public ViewConfig style = new ViewConfig();
	public ViewConfig headerStyle = new ViewConfig();

	/**
	 * A sortable text column headed by its name, not colored.
	 */
	public Column2(String name) {
		this.name = name;
		this.header = name;
		style.enabled = Boolean.FALSE;
		headerStyle.enabled = Boolean.FALSE;
	}
}
