/*
 * Builds a MetricsSet from SAX events. startDocument creates the set, and each metrics-item start
 * tag opens a new Item. The end of any other element stores the text gathered since the latest
 * start tag in that item, and the metrics-item end tag adds the item to the set. Read the set with
 * getSet once the parse is done.
 */
package com.ixredor.common.xml.sax;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/** 
 * This is a SAX event handler for parsing
 * Metrics sets. Each <code>metrics-item</code>
 * element becomes an item of the set, with the
 * text of its child elements stored under the
 * children's names.
 */
public final class MetricsSetHandler extends DefaultHandler {
	/* **************************************************
	 * 		PRIVATE INSTANCE VARS / METHODS
	 * **************************************************/
	private StringBuilder   text;
	private MetricsSet      set;
	private Item            item;

	/**
	 * Null until a parse has begun; each new document replaces it with a fresh set.
	 */
	public MetricsSet getSet() { return set; }

	@Override
	public final void characters(char[] ch , int start , int length) {
		text.append(ch,start,length);
	}

	@Override
	public final void endDocument() {}

	@Override
	public final void endElement(String uri , String name , String qName) {
		if(qName.equals("metrics-item")) {
			set.add(item);
			item = null;
		} else if(item != null)
			item.put(qName,text.toString());
	}

	@Override
	public final void endPrefixMapping(String prefix) {}

	/**
	 * Errors, fatal errors and warnings are neither logged nor rethrown here.
	 */
	@Override
	public final void error(SAXParseException e) {}

	@Override
	public final void fatalError(SAXParseException e) {}

	@Override
	public final void ignorableWhitespace(char[] ch , int start , int length) {}

	@Override
	public final void notationDecl(String name , String publicId , String systemId) {}

	@Override
	public final void processingInstruction(String target , String data) {}

	@Override
	public final void skippedEntity(String name) {}

	@Override
	public final void startDocument() {
		set = new MetricsSet();
	}

	@Override
	public final void startElement(String uri , String name , String qName , Attributes attributes) {
		// A fresh buffer at every start tag means an element's text is only what came after the
		// most recent start tag. An element that holds child elements therefore keeps only the
		// text after its last child's start.
		text = new StringBuilder();
		if(qName.equals("metrics-item"))
			item = new Item();
	}

	@Override
	public final void startPrefixMapping(String prefix , String uri) {}

	@Override
	public final void unparsedEntityDecl(String name , String publicId , String systemId , String notationName) {}

	@Override
	public final void warning(SAXParseException e) {}
}
