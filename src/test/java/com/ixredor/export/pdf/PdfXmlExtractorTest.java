/*
 * Runs PdfXmlExtractor as a separate Java process on a CSV deal list, a folder of PDFs and an
 * output folder, then reads the XML it wrote with DOM. The list gives each PDF file name its
 * document type, deal name and date. The extractor splits the PDF text into numbered sections with
 * heading, label, text and paragraph elements. A PDF missing from the list makes the process exit
 * with 1 and write no XML for it.
 */
package com.ixredor.export.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.parse.ServiceJobs;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class PdfXmlExtractorTest {

	@TempDir
	File dir;

	/**
	 * Runs the command in its own JVM, as it is started, and returns its output.
	 */
	private String extract(File cloList, File pdfDir, File xmlDir, int exitValue) throws Exception {
		File log = new File(dir, "extractor.log");
		// Uses the running JVM's own java binary and class path, so the exit code can be checked;
		// stdout and stderr go to one log file that the test searches for messages.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), PdfXmlExtractor.class.getName(), cloList.getPath(),
				pdfDir.getPath(), xmlDir.getPath()).redirectErrorStream(true).redirectOutput(log).start();
		// Fails the test if the process has not ended within 120 seconds; exitValue would throw on
		// a process still running.
		assertTrue(process.waitFor(120, TimeUnit.SECONDS));
		assertEquals(exitValue, process.exitValue());
		return Files.readString(log.toPath());
	}

	@Test
	void listedPdfBecomesSectionedXmlWithItsDealDetails() throws Exception {
		File cloList = new File(dir, "clo.csv");
		// The deal name is quoted because it holds a comma, and it comes back whole in deal_name.
		Files.writeString(cloList.toPath(), "deal1.pdf,Indenture,\"Alpha CLO, Ltd.\",2012-05-24\n");
		File pdfs = new File(dir, "pdf");
		// The title comes before any heading; 1.1 and 2 open the two sections checked below, and
		// (a) and (b) start their labelled text.
		ServiceJobs.writePdf(new File(pdfs, "deal1.pdf"), "ALPHA CLO INDENTURE",
				"1.1 Definitions. (a) Agreement means this indenture.", "The issuer shall pay interest.",
				"2. Payments", "(b) Interest is paid quarterly.");
		File xmlDir = new File(dir, "xml");
		extract(cloList, pdfs, xmlDir, 0);

		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(xmlDir, "deal1.pdf.xml")).getDocumentElement();
		assertEquals("Alpha CLO, Ltd.", text(root, "deal_name", 0));
		assertEquals("Indenture", text(root, "doc_type", 0));
		assertEquals("2012-05-24", text(root, "date", 0));
		// Text before the first section heading is left out.
		assertFalse(root.getTextContent().contains("ALPHA CLO INDENTURE"));
		NodeList sections = root.getElementsByTagName("section");
		assertEquals(2, sections.getLength());
		Element first = (Element) sections.item(0);
		assertEquals("1.1", text(first, "number", 0));
		assertEquals("Definitions.", text(first, "heading", 0));
		assertEquals("(a)", text(first, "label", 0));
		assertEquals("(a) Agreement means this indenture.", text(first, "text", 0));
		// A sentence with no label becomes a paragraph of the section it falls in.
		assertEquals("The issuer shall pay interest.", text(first, "paragraph", 0));
		Element second = (Element) sections.item(1);
		assertEquals("2", text(second, "number", 0));
		assertEquals("(b) Interest is paid quarterly.", text(second, "text", 0));
	}

	@Test
	void pdfMissingFromTheListEndsTheRunWithoutXml() throws Exception {
		File cloList = new File(dir, "clo.csv");
		// The list names deal1.pdf, but the folder holds only other.pdf.
		Files.writeString(cloList.toPath(), "deal1.pdf,Indenture,Alpha CLO,2012-05-24\n");
		File pdfs = new File(dir, "pdf");
		ServiceJobs.writePdf(new File(pdfs, "other.pdf"), "1. Terms");
		File xmlDir = new File(dir, "xml");
		String log = extract(cloList, pdfs, xmlDir, 1);

		assertTrue(log.contains("Couldn't find CLO deal for file name: other.pdf"));
		assertFalse(new File(xmlDir, "other.pdf.xml").exists());
	}

	private static String text(Element parent, String name, int index) {
		return parent.getElementsByTagName(name).item(index).getTextContent();
	}
}
