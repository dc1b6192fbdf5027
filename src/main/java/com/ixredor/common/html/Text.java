package com.ixredor.common.html;

/**
 * The skeleton of a model's HTML output: a header that opens the document with the theme's style sheet,
 * and a footer that closes it.
 */
public final class Text {

	/**
	 * HTML tags of the skeleton.
	 */
	public enum Tag {
		HTML, HEAD, STYLE, BODY;

		public String openingTag() {
			return "<" + name().toLowerCase() + ">";
		}

		public String closingTag() {
			return "</" + name().toLowerCase() + ">";
		}
	}

	private Text() {
	}

	/**
	 * @return the opening of a document styled by the theme, up to and including the body tag
	 */
	public static String header(Theme theme) {
		return Tag.HTML.openingTag() + Tag.HEAD.openingTag() + Tag.STYLE.openingTag() + theme.getCss()
			+ Tag.STYLE.closingTag() + Tag.HEAD.closingTag() + Tag.BODY.openingTag();
	}

	/**
	 * @return the closing of a document opened by {@link #header(Theme)}
	 */
	public static String footer() {
		return Tag.BODY.closingTag() + Tag.HTML.closingTag();
	}
}
