/*
 * A SAX handler that rebuilds a key-to-Item map from XML laid out as entry elements, each holding
 * a key and a metrics-item. startDocument creates the map, and startElement resets the text
 * buffer. endElement stores the buffered text as the key or as a field of the current item. When
 * an entry closes, its key and item go into the map. getMap runs type inference over the collected
 * items before returning the map.
 */
package com.ixredor.common.marketdata;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;

import java.util.concurrent.ConcurrentHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ServerMapXmlHandler	extends DefaultHandler
{
	/**
	 * Filled only as each entry element closes.
	 */
	private ConcurrentHashMap<String, Item> items;
	private String currentKey;
	private Item currentItem;
	private boolean inItem;
	
	/**
	 * Reset at every start tag, so it holds only the text read since the latest opening tag.
	 */
	private StringBuilder text;

	//=============
	// SAX DocumentHandler methods
	//=============


	public void characters(char[] ch, int start, int length)	{text.append(ch, start, length);}
	public void endDocument()	{}
	public void endElement (String uri, String localName, String qName)
	{
		// The checks run in order, so an element named key or entry is never stored as an item
		// field. Other elements count as fields only while inItem is set.
		if (qName.equals("key"))
			currentKey = text.toString();
		else if (qName.equals("metrics-item"))
			inItem = false;
		else if (qName.equals("entry"))
			items.put(currentKey, currentItem);
		else if (inItem)
			currentItem.put(qName, text.toString());
	}
	
	public void endPrefixMapping(String prefix)	{}
	public void error(SAXParseException e)	{}
	public void fatalError(SAXParseException e)	{}
	public void ignorableWhitespace(char[] ch, int start, int length)	{}
	public void notationDecl(String name, String publicId, String systemId)	{}
	public void processingInstruction(String target, String data)	{}
	public void skippedEntity(String name)	{}
	
	public void startDocument()
	{
		items = new ConcurrentHashMap<String, Item>();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		text = new StringBuilder();

		if (qName.equals("entry"))
		{
			currentKey = null;
			currentItem = null;
		}
		else if (qName.equals("metrics-item"))
		{
			// Each metrics-item gets a new Item; fields outside one are dropped because inItem is
			// false.
			this.currentItem = new Item();
			inItem = true;
		}
	}
	
	public void startPrefixMapping(String prefix, String uri)	{}
	public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName)	{}
	public void warning(SAXParseException e)	{}

	public ConcurrentHashMap<String, Item> getMap()
	{
		// The MetricsSet exists only so inferTypes can run over all items together. The set itself
		// is discarded, and the returned map is the one filled during parsing.
		MetricsSet set = new MetricsSet();
		
		for (Item item : this.items.values())
			set.add(item);
		
		set.inferTypes(false, "instrument_id", "isin", "sedol", "cusip", "asset_id",
				"user_defined_indentifier", "user_defined_indentifier1",
				"user_defined_indentifier2", "user_defined_indentifier3");
								
		return items;
	}
}
