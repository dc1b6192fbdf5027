/*
 * Checks PDF output from two paths: PdfExporter.renderToPdf for plain texts, and MetricsSet.render
 * for a set. Each PDF is read back with PDFBox, and the page count and extracted text are checked.
 * For a set, a key provider chooses the columns and their labels. The test also checks that an
 * unsupported format gives no file.
 */
package com.ixredor.common.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

class PdfExporterTest {

    /**
     * Checks the page count before extracting text; try-with-resources closes the document on both
     * paths.
     */
    static String text(File pdf, int pages) throws Exception {
        try (PDDocument document = PDDocument.load(pdf)) {
            assertEquals(pages, document.getNumberOfPages());
            return new PDFTextStripper().getText(document);
        }
    }

    @Test
    void textsGoToAPdfThroughXslFoWithTheLastOnANewPage() throws Exception {
        // The first text carries XML markup characters, which must appear literally in the PDF
        // rather than break the XSL-FO.
        File pdf = new PdfExporter().renderToPdf("Quarterly <report> & notes", "total\t42", "appendix");
        // Three texts give two pages, since the last one starts a new page.
        String text = text(pdf, 2);
        assertTrue(text.contains("Quarterly <report> & notes"), text);
        assertTrue(text.contains("total"), text);
        assertTrue(text.contains("42"), text);
        // The tab-separated 42 precedes appendix, so the texts keep their order.
        assertTrue(text.indexOf("appendix") > text.indexOf("42"), text);
        // renderToPdf leaves a file on disk, so the test removes it.
        pdf.delete();
    }

    @Test
    void aSetRendersToPdfWithTheFieldsAndLabelsItsKeyProviderGives() throws Exception {
        MetricsSet set = new MetricsSet();
        for (String[] row : new String[][] { { "apple", "red" }, { "banana", "yellow" } }) {
            Item item = new Item();
            item.putString("name", row[0]);
            item.putString("color", row[1]);
            set.add(item);
        }

        String all = text(set.render("pdf", null), 1);
        assertTrue(all.contains("name"), all);
        assertTrue(all.contains("banana"), all);
        assertTrue(all.contains("yellow"), all);

        // The provider labels name as Fruit and returns null for color; the absence of red shows
        // that a null label leaves the column out.
        String named = text(set.render("pdf", field -> field.equals("name") ? "Fruit" : null), 1);
        assertTrue(named.contains("Fruit"), named);
        assertTrue(named.contains("apple"), named);
        assertFalse(named.contains("red"), named);

        // A format other than pdf yields null rather than a file.
        assertNull(set.render("xls", null));
    }
}
