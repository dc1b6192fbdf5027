/*
 * Reads a trading activity XML file as records for ParsedRecord.process, which calls openReader
 * once, readRecord until it returns null, then closeReader. openReader parses the whole document
 * at once and keeps the root's element children in a list. Its iterator is the reader state that
 * readRecord advances, one element per record.
 */
package com.ixredor.ingest.parse.activity;

import com.ixredor.export.ConverterException;
import com.ixredor.export.ParsedRecord;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a trading activity XML file: each element under the root is one record, and its
 * attributes and child elements are the record's fields, named as they are, holding their
 * trimmed text.
 *
 * <pre>
 * &lt;activity&gt;&lt;trade cusip="123456AB7"&gt;&lt;price&gt;101.5&lt;/price&gt;&lt;/trade&gt;&lt;/activity&gt;
 * </pre>
 */
public final class TradingActivityReader extends ParsedRecord {

    @Override
    protected Object openReader(InputStream data) throws IOException {
        ArrayList<Element> records = new ArrayList<Element>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // A document that declares a DOCTYPE fails to parse and ends up as the IOException
            // below.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = factory.newDocumentBuilder().parse(data);
            collectElements(document.getDocumentElement(), records);
        } catch (Exception e) {
            // process then discards the output file and rethrows.
            throw new IOException("Problem reading trading activity XML.", e);
        }
        return records.iterator();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Fields readRecord(Object reader) throws ConverterException, IOException {
        Iterator<Element> records = (Iterator<Element>) reader;
        // Null tells process the input has ended.
        if (!records.hasNext()) {
            return null;
        }
        Element record = records.next();
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        NamedNodeMap attributes = record.getAttributes();
        // Attributes come first, in the map's order, then the child elements; for example, the
        // trade in the class comment gives names [cusip, price] and values [123456AB7, 101.5].
        for (int i = 0; i < attributes.getLength(); i++) {
            names.add(attributes.item(i).getNodeName());
            values.add(attributes.item(i).getNodeValue().trim());
        }
        ArrayList<Element> children = new ArrayList<Element>();
        collectElements(record, children);
        for (Element child : children) {
            names.add(child.getTagName());
            // The text content covers all descendants, so a child holding <a>1</a><b>2</b> gives
            // "12".
            values.add(child.getTextContent().trim());
        }
        return new Fields(names, values);
    }

    @Override
    protected void closeReader(Object reader) {
        // The whole document was read when the reader was opened.
    }

    /**
     * Takes direct element children only and skips text, comments and deeper elements.
     */
    private static void collectElements(Element parent, ArrayList<Element> into) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                into.add((Element) nodes.item(i));
            }
        }
    }
}
