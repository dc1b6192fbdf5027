package com.ixredor.common.export;

import com.ixredor.common.report.PdfGenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Exports plain text to PDF by way of an XSL-FO document.
 */
public final class PdfExporter extends FoDocumentWriter {
	
	/**
	 * Render the given texts, one block each, into a temporary PDF file.
	 */
	public final File renderToPdf(String... input) {
		// The inner catch wraps any Exception in an ExportException. The outer catch rethrows it
		// unwrapped.
		try {
			try {
				// Both temporary files are left on disk; the caller owns the returned PDF.
				File temp = File.createTempFile("XSL-FO", ".fo");
				
				PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(temp)));
				
				writeHeader(writer);
				writer.println();		
		
				StringBuilder b = new StringBuilder();
				String textPreamble = "<fo:block font-family=\"Courier\" font-size=\"10pt\" "
					+ "white-space-collapse=\"false\" "
					+ "white-space-treatment=\"preserve\" "
					+ "linefeed-treatment=\"preserve\"";
				int count = 1;
				
				for (String s : input) {
					// A page break is added only before the last block, and only when there are
					// several inputs. With three inputs, blocks 1 and 2 flow together and block 3
					// starts a new page.
					if (input.length > 1 && count++ == input.length) {
						b.append(textPreamble + " page-break-before=\"always\">");
					} else {
						b.append(textPreamble + ">");
					}
					
					// Escaping happens before tabs are replaced, so the inserted leader markup is
					// not escaped. Each tab becomes a quarter-inch leader.
					String text = StringEscapeUtils.escapeXml(s);
					String next = text.replace("\t", "<fo:leader leader-length=\".25in\"/>");
					
					b.append(next);
					b.append("</fo:block>");
				}
					
				writer.println(b);
				
				// The footer and the close must come before conversion, so the FO file is complete
				// on disk when it is converted.
				writeFooter(writer);
				
				// cleanup:
				writer.close();
				
				// Create a new file (PDF) and write to it.
				File file = File.createTempFile("PDF", ".pdf");
				
				// Convert the FO file to PDF:
				PdfGenerator.generatePdf(temp, file);

				return file;
			} catch (Exception e) {
				throw new ExportException(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Rethrows any throwable without wrapping it, checked or not.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
