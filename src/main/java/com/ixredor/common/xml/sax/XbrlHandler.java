/*
 * Converts an XBRL instance document into a MetricsSet. During the parse, startElement decides by
 * element name which buffer to reset and which ids to remember. endElement then stores the text
 * either in the open context or in a new fact. Joining facts to contexts waits until endDocument,
 * so a fact finds its context whether that context appears before or after it. Context element
 * names are matched both with and without the xbrli prefix.
 */
package com.ixredor.common.xml.sax;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX event handler for SEC XBRL documents. Each
 * fact becomes an item of a metrics set, joined with
 * the data of the context it refers to.
 */
public final class XbrlHandler extends DefaultHandler {
	private String                        formType;
	private String                        ticker;
	private HashMap<String,Context2>      contexts = new HashMap<String,Context2>();
	private ArrayList<Fact>               facts    = new ArrayList<Fact>();

	public XbrlHandler(String type) {
		this.formType = type;
		// The ticker is the part of the form type before the first hyphen, so "xyz-10q" gives
		// "xyz".
		this.ticker   = formType.split("-")[0];
	}

	@Override
	public final void characters(char[] ch , int start , int length) {
		text.append(ch,start,length);
	}

	@Override
	public final void endDocument() {
		result = new MetricsSet();
		
		for(Fact fact : facts) {
			final Context2 ctx = contexts.get(fact.contextId);
			final Item     item = new Item();
			item.putString("source",  "SEC");
			item.putString("type",    "XBRL " + formType);
			item.putInt   ("cik",     ctx.cik);
			item.putString("ticker",  ticker);
			// A context date left at zero was never seen, so that key is left out of the item.
			if(ctx.start != 0) item.putInt("start",  ctx.start);
			if(ctx.end   != 0) item.putInt("end",    ctx.end);
			if(ctx.asof  != 0) item.putInt("asof",   ctx.asof);
			item.putString("timespan", firstSegment(fact.contextId));
			item.putString("category", formatCategory(fact.name));
			item.putString("axis",     collectDimension("Axis",   fact.contextId));
			item.putString("member",   collectDimension("Member", fact.contextId));
			// A numeric fact such as "1250" is stored as the double 1250.0 under value; any other
			// text is stored as-is under content instead.
			try                        {item.putDouble("value",   Double.parseDouble(fact.value));}
			catch(NumberFormatException nfe)
			                           {item.putString("content", fact.value);}
			item.putString("units",    fact.unit);
			result.add(item);
		}
		
		// release some memory
		contexts = null;
		// After this the handler can't take a second document, because the callbacks would use
		// these null fields; use one instance per document.
		facts    = null;
		text     = null;
	}
	
	private static String firstSegment(String id) {
		// Text before the first underscore of a context id, trimmed.
		return id.split("_")[0].trim();
	}
	
	/**
	 * Example: for the id "P1_us-gaap_StatementBusinessSegmentsAxis_SegmentMember" with "Axis",
	 * the third segment splits into "Statement Business Segments Axis". The trailing "Axis" is
	 * dropped, giving "Statement Business Segments". Several matching segments are joined with ",
	 * ", and a result of "" means no segment matched.
	 */
	private String collectDimension(String dimension , String id) {
		final StringBuilder buf = new StringBuilder();
		final String segments[] = id.split("_");
		for(int i = 1;i < segments.length;++i) {
			// Segments exactly equal to "us-gaap" or "bac" are skipped; the first segment is never
			// examined.
			if(    !segments[i].equals("us-gaap")
				&& !segments[i].equals("bac")
			    &&  segments[i].contains(dimension)
			) {
				if(buf.length() > 0) buf.append(", ");
				final String name = splitCamelCase(segments[i]);
				final String tokens[] = name.split("\\s+");
				loop:
				for(int j = 0;j < tokens.length;++j) {
					// Only a last word equal to the dimension is dropped; the same word earlier in
					// the name is kept.
					if(j == tokens.length - 1              && 
					   tokens[j].equals(dimension)) break loop;
					buf.append(tokens[j]);
					buf.append(" ");
				}
			}
		}
		return buf.toString().trim();
	}
	
	private String formatCategory(String s) {
		final String[] tokens = s.split(":");
		// Expects a prefixed name such as "us-gaap:OperatingIncomeLoss", which gives "us-gaap :
		// Operating Income Loss".
		return tokens[0] + " : " + splitCamelCase(tokens[1]).trim();
	}

	/**
	 * A space goes before every character that isn't a lowercase ASCII letter, except a digit that
	 * follows another digit. So "Level10Assets" becomes "Level 10 Assets", and "A-B" becomes "A -
	 * B".
	 */
	private String splitCamelCase(String s) {
		final StringBuilder buf = new StringBuilder();
		for(int i = 0,n = s.length();i < n;++i) {
			final char ch = s.charAt(i);
			if(buf.length() > 0 && i > 0) {
				if(ch < 'a' || ch > 'z') {
					if(isDigit(ch)) {
						if(!isDigit(s.charAt(i - 1))) buf.append(" ");
					} else buf.append(" ");
				}
			}
			buf.append(ch);
		}
		return buf.toString().trim();
	}
	
	private static boolean isDigit(char ch) {
		return ch >= '0' && ch <= '9';
	}

	@Override
	public final void endElement(String uri , String name , String qName) {
		if( qName.equals("xbrli:context")   || qName.equals("context")) {
			// The context is stored under the id taken from its start tag and replaces any earlier
			// context with the same id.
			contexts.put(contextId, context);
		}
		else if(qName.equals("xbrli:identifier")  || qName.equals("identifier"))
			context.cik   = Integer.parseInt(text.toString());
		else if(qName.equals("xbrli:startDate")   || qName.equals("startDate")) 
			context.start = Integer.parseInt(text.toString().replace("-",""));
		else if(qName.equals("xbrli:endDate")     || qName.equals("endDate"))   
			context.end   = Integer.parseInt(text.toString().replace("-",""));
		else if(qName.equals("xbrli:instant")     || qName.equals("instant"))   
			context.asof  = Integer.parseInt(text.toString().replace("-",""));
		else if(qName.equals("xbrldi:explicitMember")) 
			context.dimensions.put(dimension, text.toString());
		else {
			// Any other element counts as a fact only if its start tag had a contextRef. Its text
			// and unitRef (null if absent) are kept as strings until endDocument.
			if(contextRef != null) {
				final Fact fact = new Fact();
				fact.name      = qName;
				fact.contextId = contextRef;
				fact.unit      = unitRef;
				fact.value     = text.toString();
				facts.add(fact);
				// Clearing these keeps the end tags of enclosing elements from being taken as
				// further facts.
				contextRef = null;
				unitRef    = null;
			} /* endif */
		} /* endelse */
	}

	@Override
	public final void endPrefixMapping(String prefix) {}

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
	public final void startDocument() {}

	@Override
	public final void startElement(String uri , String name , String qName , Attributes attributes) {
		if(qName.equals("xbrli:context")   || qName.equals("context")) {
			// Dates inside a context are stored by endElement as yyyymmdd ints, so "2012-12-31"
			// becomes 20121231; a non-numeric identifier or date throws NumberFormatException out
			// of the parse.
			context        = new Context2();
			contextId      = attributes.getValue("id");
		} else if( qName.equals("xbrli:identifier")  || qName.equals("identifier")  ||
				   qName.equals("xbrli:startDate")   || qName.equals("startDate")   ||
				   qName.equals("xbrli:endDate")     || qName.equals("endDate")     ||
				   qName.equals("xbrli:instant")     || qName.equals("instant"))   
			text           = new StringBuilder();
		else if(qName.equals("xbrldi:explicitMember")) {
			text           = new StringBuilder();
			dimension      = attributes.getValue("dimension");
		} else {
			// The buffer is only reset at the start tags used here, so characters from other
			// elements build up in it until the next reset.
			if(attributes.getValue("contextRef") != null) {
				text       = new StringBuilder();
				contextRef = attributes.getValue("contextRef");
				unitRef    = attributes.getValue("unitRef");
			} /* endif */
		} /* endelse */
	}

	@Override
	public final void startPrefixMapping(String prefix , String uri) {}

	@Override
	public final void unparsedEntityDecl(String name , String publicId , String systemId , String notationName) {}

	@Override
	public final void warning(SAXParseException e) {}
	
	final class Context2 {
		int                     cik;
		int                     start;
		int                     end;
		int                     asof;
		HashMap<String,String>  dimensions = new HashMap<String,String>();
	}
	
	final class Fact {
		String                  name;
		private String          label;
		String                  value;
		String                  contextId;
		String                  unit;
	}
	
	private StringBuilder   text        = new StringBuilder();
	private Context2        context;
	private String          contextId;
	private String          contextRef;
	private String          dimension;
	private String          unitRef;
	private MetricsSet      result;
	
	/**
	 * Null until endDocument has run.
	 */
	public MetricsSet getResult() { return result; }
}
