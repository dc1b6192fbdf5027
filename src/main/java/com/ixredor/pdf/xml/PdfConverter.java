package com.ixredor.pdf.xml;

import com.ixredor.common.sets.MetricsSet;
import com.ixredor.export.SolrXmlWriter;
import com.ixredor.export.StreamHandler;
import com.ixredor.jobs.JobRunner;
import com.ixredor.pdf.PdfContentHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStream;

import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.pdf.PDFParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses a PDF with Tika and writes its pages, one item each, as Solr XML to the output file the
 * job gives.
 */
public final class PdfConverter extends SolrXmlWriter implements StreamHandler {

	private static final Logger LOG = LoggerFactory.getLogger(PdfConverter.class);

	/** Sequence number given to each converted PDF file */
	private static int fileCounter = 0;

	/**
	 * Returns the number of pages written. A PDF that cannot be read or written is logged and
	 * gives 0.
	 */
	@Override
	public final int process(String inputFilename, InputStream istream, File outputFile, JobRunner jobRunner, int itemCount) {
		try {
			String useName = inputFilename.replace(".pdf", "");
			PdfContentHandler handler = new PdfContentHandler(useName, Integer.toString(fileCounter++));

			new PDFParser().parse(istream, handler, new Metadata(), new ParseContext());

			MetricsSet set = handler.getSet();
			BufferedWriter output = openFileWriter(outputFile, jobRunner.getJob().isOverwrite());
			try {
				writeSetWithStrings(set, output);
			} finally {
				output.close();
			}
			return set.size();
		} catch (Exception ex) {
			LOG.error("Problem converting PDF: " + inputFilename, ex);
			return 0;
		}
	}
}
