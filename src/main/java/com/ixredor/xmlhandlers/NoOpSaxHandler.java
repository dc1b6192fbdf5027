/*
 * A SAX handler in which every overridden callback is empty, so a parse that uses it reads through
 * the input without keeping any of its content. The class and each method are final, so subclasses
 * cannot change this. DefaultHandler's own fatalError throws the exception it is given; the
 * override here just returns, so the handler itself never throws on malformed input.
 */
package com.ixredor.xmlhandlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public final class NoOpSaxHandler extends DefaultHandler
{
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public final void characters(char[] ary, int beg, int len)
	{

	}

	/**
	 * This runs once the parse has finished, but nothing has been gathered, so there is no result
	 * to collect.
	 */
	@Override
	public final void endDocument()
	{

	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public final void endElement(String qName, String tag_nested, String tag_top)
	{

	}

	/**
	 * The end of each namespace scope is ignored, just as startPrefixMapping ignores its start, so
	 * no prefix bindings are tracked.
	 */
	@Override
	public final void endPrefixMapping(String arg0)
	{

	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#error(org.xml.sax.SAXParseException)
	 */
	@Override
	public final void error(SAXParseException arg0)
	{

	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#fatalError(org.xml.sax.SAXParseException)
	 */
	@Override
	public final void fatalError(SAXParseException arg0)
	{

	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#ignorableWhitespace(char[], int, int)
	 */
	@Override
	public final void ignorableWhitespace(char[] ary, int start, int end)
	{

	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#notationDecl(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public final void notationDecl(String name, String id_public, String id_system)
	{

	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#processingInstruction(java.lang.String, java.lang.String)
	 */
	@Override
	public final void processingInstruction(String arg0, String arg1)
	{

	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#skippedEntity(java.lang.String)
	 */
	@Override
	public final void skippedEntity(String arg0)
	{

	}

	/**
	 * No state needs resetting here because the handler keeps none, so one instance can be reused
	 * across parses.
	 */
	@Override
	public final void startDocument()
	{

	}

	/**
	 * Element names and attributes are dropped without being read.
	 */
	@Override
	public final void startElement(String uri, String localName, String name_full, Attributes file_atts)
	{

	}

	/**
	 * Bindings from prefix to URI are discarded as soon as they are reported.
	 */
	@Override
	public final void startPrefixMapping(String arg0, String arg1)
	{

	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#unparsedEntityDecl(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public final void unparsedEntityDecl(String name, String id_public, String id_system, String notation_name)
	{

	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#warning(org.xml.sax.SAXParseException)
	 */
	@Override
	public final void warning(SAXParseException exception)
	{

	}

}
