package com.ixredor.common.filtertable;

import java.util.EnumMap;
import java.util.Map;

/**
 * CSS properties of a table or a cell: the decoration of a {@link Style}.
 */
public class TableStyle {

	/**
	 * The CSS properties, each with its CSS name.
	 */
	public enum TableStyleKey {
		PADDING("padding"), HEIGHT("height"), OVERFLOW_Y("overflow-y");

		private final String css;

		private TableStyleKey(String css) {
			this.css = css;
		}
	}

	private EnumMap<TableStyleKey, String> properties = new EnumMap<TableStyleKey, String>(TableStyleKey.class);

	/**
	 * Sets a property; a null value removes it.
	 */
	public void setProperty(TableStyleKey key, String value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}

	public String getProperty(TableStyleKey key) {
		return properties.get(key);
	}

	/**
	 * @return a new decoration holding this one's properties, and the other's where this one has none
	 */
	public TableStyle mergeWith(TableStyle other) {
		TableStyle merged = new TableStyle();
		if (other != null) {
			merged.properties.putAll(other.properties);
		}
		merged.properties.putAll(properties);
		return merged;
	}

	/**
	 * @return the properties as CSS declarations, such as "padding:0px;"
	 */
	public String toCss() {
		StringBuilder css = new StringBuilder();
		for (Map.Entry<TableStyleKey, String> property : properties.entrySet()) {
			css.append(property.getKey().css).append(':').append(property.getValue()).append(';');
		}
		return css.toString();
	}
}
