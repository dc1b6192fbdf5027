package com.ixredor.pdf;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the text of a PDF, as Tika reports it, into one item per page. Each item holds the
 * document's name and number, the page number (from 1) and the page's text, all as strings.
 */
public final class PdfContentHandler extends DefaultHandler {

	private static final String PAGE_ELEMENT = "div";
	private static final String PAGE_CLASS = "page";

	private String name;
	private String number;
	private MetricsSet set = new MetricsSet();
	private StringBuilder pageText = null;
	private int pageCount = 0;
	/** Divs open inside the current page, so a nested div does not end the page. */
	private int innerDivs = 0;

	public PdfContentHandler(String name, String number) {
		this.name = name;
		this.number = number;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (pageText == null && isPage(localName, qName) && PAGE_CLASS.equals(attributes.getValue("class"))) {
			pageText = new StringBuilder();
			innerDivs = 0;
			return;
		}
		if (pageText != null && isPage(localName, qName)) {
			innerDivs++;
		}
		if (pageText != null && pageText.length() > 0) {
			// Paragraphs and lines inside a page are kept apart by a space.
			pageText.append(' ');
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Text outside a page (document metadata) is not collected.
		if (pageText != null) {
			pageText.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (pageText != null && isPage(localName, qName) && innerDivs-- == 0) {
			Item item = new Item();
			item.put("name", name);
			item.put("number", number);
			item.put("page", Integer.toString(++pageCount));
			item.putString("text", pageText.toString());
			set.add(item);
			pageText = null;
		}
	}

	private static boolean isPage(String localName, String qName) {
		return PAGE_ELEMENT.equals(localName) || PAGE_ELEMENT.equals(qName);
	}

	/**
	 * @return the pages read so far, one item each
	 */
	public MetricsSet getSet() {
		return set;
	}
}
