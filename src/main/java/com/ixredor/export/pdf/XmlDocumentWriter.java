package com.ixredor.export.pdf;

import com.ixredor.common.xml.OutputFormat;
import com.ixredor.common.xml.XmlException;
import com.ixredor.common.xml.XmlWriter;

import java.io.BufferedWriter;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Writes a document's text blocks as XML: the source details first, then one section element per
 * section header, holding the subsections and paragraphs that follow it. Block text arrives
 * escaped already and is written as is.
 *
 * <pre>
 * &lt;xml&gt;
 * &lt;document&gt;&lt;source&gt;..&lt;/source&gt;&lt;file_name&gt;..&lt;/file_name&gt;&lt;doc_type&gt;..&lt;/doc_type&gt;&lt;deal_name&gt;..&lt;/deal_name&gt;&lt;date&gt;..&lt;/date&gt;&lt;/document&gt;
 * &lt;section&gt;&lt;number&gt;1.1&lt;/number&gt;&lt;heading&gt;Definitions.&lt;/heading&gt;
 * &lt;subsection&gt;&lt;label&gt;(a)&lt;/label&gt;&lt;text&gt;(a) ...&lt;/text&gt;&lt;/subsection&gt;
 * &lt;paragraph&gt;...&lt;/paragraph&gt;
 * &lt;/section&gt;
 * &lt;/xml&gt;
 * </pre>
 */
public final class XmlDocumentWriter {

    private BufferedWriter out;

    private SourceDetails details;

    private XmlWriter writer;

    private boolean sectionOpen = false;

    public XmlDocumentWriter(BufferedWriter out, SourceDetails details) {
        this.out = out;
        this.details = details;
    }

    /**
     * Writes the XML declaration, opens the root element and writes the source details.
     */
    public void start(OutputFormat format) throws XmlException {
        writer = new XmlWriter(out);
        writer.writeFormatOpen(format);
        writer.openTagByName("document");
        writeText("source", details.getSource());
        writeText("file_name", details.getFileName());
        writeText("doc_type", details.getDocType());
        writeText("deal_name", details.getDealName());
        writeText("date", details.getDate());
        writer.closeTagByName("document");
    }

    /**
     * A section header closes the open section and opens its own; other blocks go into the open
     * section, or under the root before the first header.
     */
    @SneakyThrows
    public void writeBlock(TextBlock block) {
        if (block instanceof SectionHeader) {
            SectionHeader header = (SectionHeader) block;
            closeSection();
            writer.openTagByName("section");
            sectionOpen = true;
            writer.writeNamedElement("number", header.getCleanTitle());
            writer.writeNamedElement("heading", header.getHeading());
        } else if (block instanceof SubsectionParagraph) {
            SubsectionParagraph paragraph = (SubsectionParagraph) block;
            writer.openTagByName("subsection");
            writer.writeNamedElement("label", paragraph.getCleanTitle());
            writer.writeNamedElement("text", paragraph.getText());
            writer.closeTagByName("subsection");
        } else {
            writer.writeNamedElement("paragraph", block.getText());
        }
    }

    /**
     * Closes the open section and the root element, and flushes.
     */
    public void end(OutputFormat format) throws XmlException {
        closeSection();
        writer.writeFormatClose(format);
        writer.flush();
    }

    private void closeSection() throws XmlException {
        if (sectionOpen) {
            writer.closeTagByName("section");
            sectionOpen = false;
        }
    }

    private void writeText(String name, String value) throws XmlException {
        writer.writeNamedElement(name, value == null ? "" : StringEscapeUtils.escapeXml(value));
    }
}
