/*
 * Streams XML text to a Writer, writing the UTF-8 declaration as soon as it is constructed. Tags
 * are written either from an OutputFormat constant, as the lower-cased constant name, or from an
 * explicit name. Every tag name passes through applyNumericPrefix. Values are written unescaped,
 * and every I/O failure is rethrown as XmlException. Callers are responsible for pairing opens and
 * closes, and for flushing.
 */
package com.ixredor.common.xml;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang3.StringUtils;

public class XmlWriter {
	private Writer out;
	
	/**
	 * When true, spaces in tag names become underscores, and a name starting with a digit gets
	 * numberPrefix in front.
	 */
	private boolean prefixNumeric = false;
	private String numberPrefix = "NUM_";
	
	public XmlWriter(Writer out, boolean prefixNumeric) throws XmlException {
		this.out = out;
		this.prefixNumeric = prefixNumeric;
		write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>",true);
	}
	
	public XmlWriter(Writer out) throws XmlException {
		this(out,false);
	}
	
	public final void setNumberPrefix(String numberPrefix) {
		this.numberPrefix = numberPrefix;
	}
	
	/**
	 * Any exception from the Writer, not only an IOException, is wrapped in XmlException.
	 */
	public final void write(String s, boolean newline) throws XmlException {
		String str = newline ? s + "\n" : s;
		try {
			out.write(str);
		} catch (Exception e) {
			throw new XmlException("Problem writing XML.",e);
		}
	}
	
	/**
	 * A constant named X becomes the tag <x>.
	 */
	private void writeFormatOpen(OutputFormat fmt, boolean newline) throws XmlException {
		write(formatOpenTag(fmt.name().toLowerCase()),newline);
	}
	
	public final void writeFormatOpen(OutputFormat fmt) throws XmlException {
		writeFormatOpen(fmt,true);
	}

	private void openTagByName(String tag, boolean newline) throws XmlException {
		write(formatOpenTag(tag),newline);
	}

	public final void openTagByName(String tag) throws XmlException {
		write(formatOpenTag(tag),true);
	}

	private void closeTagByName(String tag, boolean newline) throws XmlException {
		write(formatCloseTag(tag),newline);
	}
	
	public final void closeTagByName(String tag) throws XmlException {
		write(formatCloseTag(tag),true);
	}  
	
	private void writeFormatClose(OutputFormat fmt, boolean newline) throws XmlException {
		// This always ends with a newline, whatever the newline argument says.
		write(formatCloseTag(fmt.name().toLowerCase()),true);
	}
	
	public final void writeFormatClose(OutputFormat fmt) throws XmlException {
		writeFormatClose(fmt,true);
	}
	
	private void writeFormatEmpty(OutputFormat fmt) throws XmlException {
		write(formatEmptyTag(fmt.name().toLowerCase()),true);
	}

	/**
	 * Produces one line such as <x>value</x> for a constant named X. The open tag takes no newline
	 * so the value sits inline.
	 */
	public final void writeElement(OutputFormat fmt, String value) throws XmlException {
		writeFormatOpen(fmt,false);
		write(value,false);
		writeFormatClose(fmt,true);
	}

	/**
	 * Writes a single line; for example, name "rows" and value "10" give <rows>10</rows>.
	 */
	public final void writeNamedElement(String name, String value) throws XmlException {
		write(new StringBuilder().append(formatOpenTag(name))
								 .append(value)
								 .append(formatCloseTag(name))
								 .toString(),true);
	}
	
	public final void emptyTagByName(String name) throws XmlException {
		write(formatEmptyTag(name),true);
	}
	
	public final void flush() throws XmlException {
		try {
			out.flush();
		} catch (IOException ioe) {
			throw new XmlException("Problem flushing.", ioe);
		}
	}
	
	private String formatOpenTag(String tag) {
		return "<" + applyNumericPrefix(tag) + ">";
	}
	
	private String formatOpenTagWithAttr(String tag, String attrs) {
		return "<" + applyNumericPrefix(tag) + " " + attrs + ">";
	}
	
	private String formatCloseTag(String tag) {
		return "</" + applyNumericPrefix(tag) + ">";
	}
	
	public final String formatEmptyTag(String tag) {
		return "<" + applyNumericPrefix(tag) + "/>";
	}
	
	/**
	 * With prefixing on, "2 day" becomes "2_day" and then "NUM_2_day". An empty name throws
	 * StringIndexOutOfBoundsException at substring. With prefixing off, names pass through
	 * unchanged.
	 */
	private String applyNumericPrefix(String s) {
		if (prefixNumeric) {
			s = s.replaceAll(" ","_");
			String firstChar = s.substring(0,1);
			// Only the first character decides, so "a1" is left alone. A change through
			// setNumberPrefix affects only tags formatted afterwards.
			if (StringUtils.isNumeric(firstChar)) {
				s = numberPrefix + s;
			}
		}
		return s;
	}
}
