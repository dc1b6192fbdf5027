/*
 * SAX handler that turns the text of a parsed PDF into XML blocks through XmlDocumentWriter.
 * Characters gather in a buffer that each endElement escapes, tests against the noise patterns and
 * then clears. Nothing is written until some paragraph yields a SectionHeader. After that,
 * complete blocks are written at once, and the last block of each paragraph is held as
 * pendingBlock so later paragraphs can be appended until it is complete. endDocument writes any
 * still-incomplete pending block, ends the XML and closes the writer.
 */
package com.ixredor.export.pdf;

import com.ixredor.export.ConverterException;
import com.ixredor.common.xml.OutputFormat;
import com.ixredor.common.xml.XmlException;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlTextHandler extends DefaultHandler {

    private static final Logger log = LoggerFactory.getLogger(XmlTextHandler.class);

    // Note: patterns must be enclosed in ()
    // permits removal of patterns including entire text content of element if
    // only a pattern is found
    private static final String PAGE_PATTERN = "((.*?)((?i)Page\\s+[0-9]+))";
    private static final String DASHED_PAGE_NUMBER_PATTERN = "(-[0-9]{1,4}-)";
    private static final String DASHED_NUMBER_TEXT_PATTERN = "(-[0-9]{1,4}-)\\s+(.{1,40})";
    private static final String TEXT_DASHED_NUMBER_PATTERN = "(.{1,40})\\s+(-[0-9]{1,4}-)";
    private static final String CASE_CITATION_PATTERN = "([0-9]{1,4}\\s+[A-Z0-9]{2,4}\\s+[0-9\\s]{6,20}v\\.?[0-9]{1,3})";
    private static final String NEUTRAL_CITATION_PATTERN = "([0-9]{1,4}\\s+[A-Z]{2,8}:[0-9]{6,12}\\.[0-9]{1,3})";
    private static final String REPORT_CITATION_PATTERN = "([A-Z]{2,12})\\\\([0-9]{6,10}\\.[0-9]{2,4})\\s+([0-9]{1,4})";
    /**
     * The doubled "|" adds an empty alternative, which can only match empty text, and endElement
     * rejects empty text before this test.
     */
    private static final String NOISE_PATTERN = new StringBuilder().append("(").append(PAGE_PATTERN).append("|")
            .append(DASHED_PAGE_NUMBER_PATTERN).append("|").append("|")
            .append(DASHED_NUMBER_TEXT_PATTERN).append("|").append(TEXT_DASHED_NUMBER_PATTERN).append("|")
            .append(CASE_CITATION_PATTERN).append("|").append(NEUTRAL_CITATION_PATTERN).append("|")
            .append(REPORT_CITATION_PATTERN)
            .append(")").toString();

    private BufferedWriter writer;

    private XmlDocumentWriter xmlWriter;

    private StringBuilder textBuffer;

    // Allow for text blocks to span multiple paragraphs
    private TextBlock pendingBlock = null;

    private boolean sectionStarted = false;

    public XmlTextHandler(OutputStream out, SourceDetails details) throws ConverterException {
        try {
            // The JVM always supports UTF-8, so this catch is not expected to run.
            writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new ConverterException(e);
        }
        xmlWriter = new XmlDocumentWriter(writer, details);

        textBuffer = new StringBuilder();
    }

    @Override
    public void startDocument() throws SAXException {
        try {
            xmlWriter.start(OutputFormat.XML);
        } catch (XmlException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // One element's text may arrive over several calls, so each chunk is appended in order
        // until endElement.
        for (int i = start; i < start + length; i++) {
            textBuffer.append(ch[i]);
        }
    }

    @Override
    public void endElement(String namespaceURI, String sName, String qName) {
        // Escaping happens before the noise test, so the patterns see entities such as "&amp;"
        // rather than raw characters.
        String text = StringEscapeUtils.escapeXml(textBuffer.toString().trim());
        // matches requires the whole text to fit one alternative. Text ending in "Page 12", or
        // "-7-" on its own, is dropped, while a longer paragraph that only contains "-7-" is kept.
        if (text.length() != 0 && !text.matches(NOISE_PATTERN)) {

            // Appending happens only after a section has started and while the held block still
            // lacks a terminator; paragraphs are joined with a single space.
            if (sectionStarted && pendingBlock != null && !pendingBlock.isComplete()) {
                pendingBlock.append(" " + text);

                // Once complete, the block is written here. It remains pendingBlock, but it is
                // complete, so it is neither appended to nor written again.
                if (pendingBlock.isComplete()) {
                    xmlWriter.writeBlock(pendingBlock);
                }
            } else {
                List<TextBlock> blocks = TextBlock.parse(text);

                // sectionStarted never goes back to false, so all text before the first section
                // header is discarded.
                if (!sectionStarted) {
                    for (TextBlock block : blocks) {
                        if (block instanceof SectionHeader) {
                            sectionStarted = true;
                            break;
                        }
                    }
                }

                if (sectionStarted) {
                    for (TextBlock block : blocks) {
                        // If the last block is already complete, it is written here and then held
                        // only as a finished block.
                        if (block.isComplete()) {
                            xmlWriter.writeBlock(block);
                        }
                    }

                    // we won't write out the incomplete block until all text
                    // has been consumed
                    // to allow for it to contain the content of multiple
                    // paragraphs
                    pendingBlock = blocks.get(blocks.size() - 1);
                }
            }
        } else {
            log.debug("Skipping paragraph: " + text);
        }

        // The buffer is cleared after every element, including skipped ones, so text never carries
        // over into the next element.
        textBuffer.delete(0, textBuffer.length());
    }

    @Override
    public void endDocument() throws SAXException {
        // A block still waiting for its terminator is written now so its text is not lost;
        // complete blocks were already written in endElement.
        if (pendingBlock != null && !pendingBlock.isComplete()) {
            xmlWriter.writeBlock(pendingBlock);
        }

        try {
            xmlWriter.end(OutputFormat.XML);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            throw new SAXException("Problem finishing xml doc.", e);
        }
    }

}
