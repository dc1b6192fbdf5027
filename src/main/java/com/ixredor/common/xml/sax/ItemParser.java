package com.ixredor.common.xml.sax;

import com.ixredor.common.sets.Item;
import com.ixredor.common.xml.OutputFormat;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is a SAX event handler that collects every
 * item element of the XML input into a list, with
 * the text of each child element stored under the
 * child's name.
 */
public final class ItemParser extends DefaultHandler {
	/* **************************************************
	 * 		PRIVATE INSTANCE VARS
	 * **************************************************/
	private StringBuilder  text  = new StringBuilder();
	private Item           current;
	private ArrayList<Item> items = new ArrayList<Item>();

	/* **************************************************
	 * 		PARSER CALLBACKS
	 * **************************************************/

	@Override
	public final void startElement(String uri , String name , String qName , Attributes attributes) {
		if(OutputFormat.ITEM.matches(qName)) current = new Item();
		// The buffer is cleared at every start tag, so a child's value holds only the text after
		// the last start tag before its end tag.
		text.delete(0,text.length());
	}

	@Override
	public final void characters(char[] ch , int start , int length) {
		// Text outside an item is dropped. Inside one it is appended across calls, since one text
		// node can arrive in several calls.
		if(current != null) for(int i = start;i < start + length;++i) text.append(ch[i]);
	}

	@Override
	public final void endElement(String uri , String name , String qName) {
		// End tags outside an item are ignored. The item's own end tag adds it to the list, and
		// any other end tag stores the unescaped text under that tag's qualified name.
		if(current != null) 
			if(OutputFormat.ITEM.matches(qName)) {
				items.add(current);
				current = null;
			} else
				current.put(qName,text.toString());
	}
	
	public final ArrayList<Item> getItems() {
		return items;
	}
}
