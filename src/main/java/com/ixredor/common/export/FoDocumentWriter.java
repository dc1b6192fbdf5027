package com.ixredor.common.export;

import java.io.PrintWriter;

/**
 * Writes the frame of an XSL-FO document: the root, one A4 page master and the flow that subclasses fill
 * between {@link #writeHeader(PrintWriter)} and {@link #writeFooter(PrintWriter)}.
 */
public abstract class FoDocumentWriter {

	/**
	 * Writes the XML declaration, the root, the page layout and opens the page sequence and its flow.
	 */
	protected void writeHeader(PrintWriter writer) {
		writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		writer.println("<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\">");
		writer.println("<fo:layout-master-set>");
		writer.println("<fo:simple-page-master master-name=\"page\" page-height=\"29.7cm\" page-width=\"21cm\""
			+ " margin=\"1.5cm\">");
		writer.println("<fo:region-body/>");
		writer.println("</fo:simple-page-master>");
		writer.println("</fo:layout-master-set>");
		writer.println("<fo:page-sequence master-reference=\"page\">");
		writer.print("<fo:flow flow-name=\"xsl-region-body\">");
	}

	/**
	 * Closes the flow, the page sequence and the root opened by {@link #writeHeader(PrintWriter)}.
	 */
	protected void writeFooter(PrintWriter writer) {
		writer.println("</fo:flow>");
		writer.println("</fo:page-sequence>");
		writer.println("</fo:root>");
	}
}
