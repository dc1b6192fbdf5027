package com.ixredor.common.filtertable;

import java.util.EnumMap;

/**
 * The style of a table row or cell: alignment, class, bold, column span, highlight and link, with a
 * decoration of CSS properties ({@link TableStyle}). It writes the attributes of a row and the markup of
 * a cell.
 */
public class Style {

	/**
	 * The style properties.
	 */
	public enum StyleKey {
		ALIGN, BOLD, CLASS, COLSPAN, HIGHLIGHTED, HIGHLIGHT_COLOR, LINK
	}

	private EnumMap<StyleKey, Object> properties = new EnumMap<StyleKey, Object>(StyleKey.class);
	private TableStyle decoration = new TableStyle();

	public Style() {
	}

	/**
	 * @param link the href of the cell's link, or null or empty for none
	 * @param align the alignment
	 * @param cssClass the CSS class, or null or empty for none
	 * @param bold whether the content is bold
	 * @param highlighted whether the cell is highlighted
	 * @param highlightColor the background color of a highlighted cell
	 */
	public Style(String link, Column.ColumnAlign align, String cssClass, boolean bold, boolean highlighted,
		String highlightColor) {
		setProperty(StyleKey.LINK, link);
		setProperty(StyleKey.ALIGN, align);
		setProperty(StyleKey.CLASS, cssClass);
		setProperty(StyleKey.BOLD, Boolean.valueOf(bold));
		setProperty(StyleKey.HIGHLIGHTED, Boolean.valueOf(highlighted));
		setProperty(StyleKey.HIGHLIGHT_COLOR, highlightColor);
	}

	/**
	 * Sets a property; a null value removes it.
	 */
	public void setProperty(StyleKey key, Object value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}

	public Object getProperty(StyleKey key) {
		return properties.get(key);
	}

	/**
	 * Sets a CSS property of the decoration.
	 */
	public void setProperty(TableStyle.TableStyleKey key, String value) {
		decoration.setProperty(key, value);
	}

	public void setTableProperty(TableStyle.TableStyleKey key, String value) {
		decoration.setProperty(key, value);
	}

	public String getTableProperty(TableStyle.TableStyleKey key) {
		return decoration.getProperty(key);
	}

	public void setTableStyle(TableStyle tableStyle) {
		setDecoration(tableStyle);
	}

	public TableStyle getDecoration() {
		return decoration;
	}

	public void setDecoration(TableStyle decoration) {
		this.decoration = decoration == null ? new TableStyle() : decoration;
	}

	/**
	 * @return the link, or null when the style has none
	 */
	public String getHref() {
		Object link = getProperty(StyleKey.LINK);
		return link == null || link.toString().isEmpty() ? null : link.toString();
	}

	/**
	 * @return a style with the same properties and a copy of the decoration
	 */
	public Style copy() {
		Style copy = new Style();
		copy.properties.putAll(properties);
		copy.decoration = decoration.mergeWith(null);
		return copy;
	}

	/**
	 * @return the CSS of the decoration and, when highlighted, the highlight's background color
	 */
	public String toCss() {
		StringBuilder css = new StringBuilder(decoration.toCss());
		if (Boolean.TRUE.equals(getProperty(StyleKey.HIGHLIGHTED)) && getProperty(StyleKey.HIGHLIGHT_COLOR) != null) {
			css.append("background-color:").append(getProperty(StyleKey.HIGHLIGHT_COLOR)).append(';');
		}
		return css.toString();
	}

	/**
	 * @return the attributes of a row or cell with this style: class, align, colspan and style
	 */
	public String toAttributes() {
		StringBuilder attributes = new StringBuilder();
		appendAttribute(attributes, "class", getProperty(StyleKey.CLASS));
		appendAttribute(attributes, "align", getProperty(StyleKey.ALIGN));
		appendAttribute(attributes, "colspan", getProperty(StyleKey.COLSPAN));
		appendAttribute(attributes, "style", toCss());
		return attributes.toString().trim();
	}

	private static void appendAttribute(StringBuilder attributes, String name, Object value) {
		if (value != null && !value.toString().isEmpty()) {
			attributes.append(name).append("='").append(value).append("' ");
		}
	}

	/**
	 * @return a table cell holding the content, bold and linked as this style says
	 */
	public String wrap(String content) {
		String inner = Boolean.TRUE.equals(getProperty(StyleKey.BOLD)) ? "<b>" + content + "</b>" : content;
		if (getHref() != null) {
			inner = "<a href='" + getHref() + "'>" + inner + "</a>";
		}
		return "<td " + toAttributes() + ">" + inner + "</td>";
	}
}
