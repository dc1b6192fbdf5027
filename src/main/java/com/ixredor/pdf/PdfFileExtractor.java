package com.ixredor.pdf;

import com.ixredor.jobs.Job2;
import com.ixredor.jobs.JobRunner;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.export.SolrXmlWriter;
import com.ixredor.export.StreamHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStream;

import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.pdf.PDFParser;

/**
 * Parses each PDF with Tika and writes the collected set as Solr XML under the listener directory.
 */
public final class PdfFileExtractor extends SolrXmlWriter implements StreamHandler {

	/** Sequence number given to each processed PDF file */
	private static int fileCounter = 0;

	@Override
	public final int process(String inputFilename, InputStream istream, File oFile, JobRunner jobRunner, int xx) {

		Job2 job = jobRunner.getJob();
		PDFParser parser = null;
		MetricsSet set = null;

		try {
			// replace removes every occurrence, not only a suffix.
			String outputFileName = inputFilename.replace("_DDST", "");
			String useName = outputFileName.replace(".pdf", "");

			// Number for this file, also used as the output file name
			String useNumber = Integer.toString(fileCounter++);

			// Create new PDF handler which collects the PDF content into a MetricsSet
			parser = new PDFParser();
			PdfContentHandler handler = new PdfContentHandler(useName, useNumber);

			// Parse the input stream from the PDF file
			parser.parse(istream, handler, new Metadata(), new ParseContext());

			set = handler.getSet();

			String writerPDF = job.getListener().getPath() + File.separator + useNumber;

			try (BufferedWriter output = openWriter(inputFilename, writerPDF, job.isOverwrite())) {
				writeSetWithStrings(set, output);
			}

            System.out.println("completed: " + inputFilename);

		} catch (Exception ex) {
			ex.printStackTrace();
			// A file that could not be read or written gives 0, as in PdfConverter.
			return 0;
		}
		return Integer.MAX_VALUE;
	}
}
