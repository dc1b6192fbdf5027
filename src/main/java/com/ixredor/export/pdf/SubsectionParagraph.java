/*
 * A TitleBlock whose title is the subsection label and whose text starts with the given string.
 */
package com.ixredor.export.pdf;

public final class SubsectionParagraph extends TitleBlock {

	public SubsectionParagraph(String title, String text) {
		super(title);
		append(text);
	}
}
