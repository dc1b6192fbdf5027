/*
 * Runs PdfExtractorFactory on a one-page PDF and checks the single page item written under the
 * output folder. It then hands the processor bytes that are not a PDF and expects 0 back, the
 * count for a file that was not processed.
 */
package com.ixredor.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.sets.Item;
import com.ixredor.parse.ServiceJobs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfExtractorFactoryTest {

	@TempDir
	File dir;

	/**
	 * The PDF's pages are written as items under the output folder, in a folder numbered for the
	 * file.
	 */
	@Test
	void pdfPagesBecomeSolrXmlItems() throws Exception {
		File in = ServiceJobs.writePdf(new File(dir, "in/report_DDST.pdf"), "Quarterly report",
				"Net assets rose.");
		File out = new File(dir, "out");
		// The XML lands in subfolder 0 under out, the same number that the item carries as
		// number_int.
		File xml = new File(out, "0/report_DDST.pdf.xml");
		ServiceJobs.run(dir, PdfExtractorFactory.class.getName(),
				"<queue>" + in + "</queue><output path=\"" + out + "\"/>", xml);

		List<Item> items = ServiceJobs.items(xml);
		assertEquals(1, items.size());
		// From report_DDST.pdf, only report is kept as the name; the underscore part and the
		// extension are dropped.
		assertEquals("report", items.get(0).get("name_string"));
		assertEquals("0", items.get(0).get("number_int"));
		// Pages count from 1, while the folder number here is 0.
		assertEquals("1", items.get(0).get("page_int"));
		String text = (String) items.get(0).get("text_string");
		assertTrue(text.contains("Quarterly report") && text.contains("Net assets rose."), text);

		// a file that is no PDF counts as not processed, not as processed whole
		PdfExtractorFactory runner = (PdfExtractorFactory) ServiceJobs.runner(dir,
				PdfExtractorFactory.class.getName(), "<queue>" + in + "</queue><output path=\"" + out + "\"/>");
		InputStream notPdf = new ByteArrayInputStream("no pdf".getBytes(StandardCharsets.UTF_8));
		// The call gets the broken file's name, an in-memory stream, the output folder, the runner
		// and 0. A result of 0 is expected, rather than an exception or a full count.
		assertEquals(0, runner.saveProcessedFiles().process("broken.pdf", notPdf, out, runner, 0));
	}
}
