/*
 * Writes a MetricsSet as XML to a caller-supplied Writer through an XmlWriter: one root element,
 * with one child element per item and one element per tag inside each item. export() runs the
 * steps in order. startXml creates the XmlWriter and opens the root, writeItem relies on that
 * writer, and finishXml closes the root and flushes without closing the Writer.
 */
package com.ixredor.common.sets.export;

import com.ixredor.common.sets.DataFormatter;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.xml.XmlException;
import com.ixredor.common.xml.XmlWriter;

import java.io.Writer;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Provides functionality to export a MetricsSet as XML given any Writer.
 */
public class MetricsSetXmlExporter {

	private MetricsSet set;
	private Writer writer;
	private XmlWriter xmlWriter;
	private String rootTag = "set";
	private String itemTag = "item";
	private boolean indent = false;
	private String autoCorrectNumPrefix = null;
	private DataFormatter formatter;

	/**
	 * Grouping is turned off on the formatter from DataFormatter.getInstance() before any value is
	 * formatted.
	 */
	public MetricsSetXmlExporter(MetricsSet set, Writer writer, boolean indent) {
		this.set = set;
		this.writer = writer;
		this.indent = indent;
		formatter = DataFormatter.getInstance();
		formatter.setUseGrouping(false);
	}
	
	public MetricsSetXmlExporter(MetricsSet set, Writer writer) {
		this(set, writer, false);
	}
	
	public void setRootTag(String v) {
		rootTag = v;
	}
	
	public void setItemTag(String v) {
		itemTag = v;
	}
	
	public void setAutoCorrectNumPrefix(String v) {
		autoCorrectNumPrefix = v;
	}
	
	public void export() throws MetricsSetExporterException {
		startXml();
		for (Item item : set) {
			writeItem(item);
		}
		finishXml();
	}
	
	private void startXml() throws MetricsSetExporterException {
		try {
			xmlWriter = new XmlWriter(writer, indent);
			// With a null prefix, setNumberPrefix is never called and the XmlWriter keeps its own
			// setting.
			if (autoCorrectNumPrefix != null) {
				xmlWriter.setNumberPrefix(autoCorrectNumPrefix);
			}
			xmlWriter.openTagByName(rootTag);
		} catch (XmlException ex) {
			throw new MetricsSetExporterException("Problem starting XML.", ex);
		}
	}

	private void finishXml() throws MetricsSetExporterException {
		try {
			xmlWriter.closeTagByName(rootTag);
			xmlWriter.flush();
		} catch (XmlException ex) {
			throw new MetricsSetExporterException("Problem finishing XML.", ex);
		}
	}
	
	private void writeItem(Item item) throws MetricsSetExporterException {
		try {
			xmlWriter.openTagByName(itemTag);
			String value;
			// Children follow each item's own tags and their order, so items with different tags
			// produce different child elements.
			for (String tag : item.getTags()) {
				// A null or empty formatted value becomes an empty tag. Any other value is
				// XML-escaped before writeNamedElement.
				if ((value = formatField(item, tag)) == null || value.length() == 0) {
					xmlWriter.write(xmlWriter.formatEmptyTag(tag), true);
				} else {
					value = StringEscapeUtils.escapeXml(value);
					xmlWriter.writeNamedElement(tag, value);
				}
			}
			xmlWriter.closeTagByName(itemTag);
		} catch (XmlException ex) {
			throw new MetricsSetExporterException("Problem writing exporting item to xml.", ex);
		}
		
	}
	
	private String formatField(Item item, String tag) {
		return formatter.format(item.get(tag));
	}

}
