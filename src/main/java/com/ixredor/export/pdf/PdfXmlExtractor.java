/*
 * Offers two ways to get text out of PDFs with Tika. process, for StreamHandler, runs the
 * auto-detecting parser over one stream and writes the body text to standard output. main runs a
 * batch: it loads a CLO list, finds each .pdf file in the input directory, and looks up that
 * file's deal. It then writes one XML file per PDF by sending PDFParser's SAX events to an
 * XmlTextHandler that carries the deal's details. An error on any file stops the rest of the
 * batch.
 */
package com.ixredor.export.pdf;

import com.ixredor.export.ConverterException;
import com.ixredor.export.SolrXmlWriter;
import com.ixredor.export.StreamHandler;
import com.ixredor.clo.list.CloList;
import com.ixredor.clo.list.DealDocument;
import com.ixredor.jobs.JobRunner;
import com.ixredor.common.logging.LoggerInitializer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.Parser;
import org.apache.tika.parser.pdf.PDFParser;
import org.apache.tika.sax.BodyContentHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extracts XML from PDFs using Tika.
 */
public class PdfXmlExtractor extends SolrXmlWriter implements StreamHandler {

    private static final Logger log = LoggerFactory.getLogger(PdfXmlExtractor.class);

    /**
     * Parses the given PDF stream and prints its text to standard output. The
     * stream is closed when done.
     */
    @Override
    public final int process(String source, InputStream contents, File outputDir, JobRunner job, int itemsCreated) {
        InputStream in1 = null;
        try {

            System.out.println("Forming buffered stream");

            in1 = contents;

            Parser parser = new AutoDetectParser();

            // The handler writes straight to System.out, so the parsed text is not kept anywhere
            // in this method.
            BodyContentHandler handler = new BodyContentHandler(System.out);

            Metadata metadata = new Metadata();

            System.out.println("parsing...");

            parser.parse(in1, handler, metadata, new ParseContext());

            System.out.println("done");

        } catch (Exception e) {
            System.out.println("ERROR");
            throw new RuntimeException(e);
        } catch (Throwable t) {
            System.out.println("BAD ERROR");
            throw new RuntimeException(t);
        } finally {

            // Close failures are ignored so they cannot replace the outcome of the parse.
            if (in1 != null) {
                try {
                    in1.close();
                } catch (Exception e) {
                }
            }
        }

        // Exceptions are rethrown, so this value is returned only on success.
        return Integer.MAX_VALUE;
    }

    /**
     * Converts each PDF in the input directory to an XML file in the output
     * directory, using the CLO list to look up the deal details of each file.
     * 
     * @param args CLO list file path, PDF input directory path, XML output directory path
     */
    public static void main(String[] args) {
        try {
            LoggerInitializer.init(PdfXmlExtractor.class);

            if (args.length != 3) { throw new ConverterException("Incorrect # of args. Expecting 3."); }

            String cloListFilePath = args[0];
            String pdfInputDirPath = args[1];
            String xmlOutputDirPath = args[2];

            log.info("Running with cloListFilePath: " + cloListFilePath + "; pdfInputDirPath: " + pdfInputDirPath
                    + "; xmlOutputDirPath: " + xmlOutputDirPath);

            File xmlOutputDir = new File(xmlOutputDirPath);
            // The result of mkdirs is not checked; if the directory is missing, the error appears
            // when the first XML file is opened.
            xmlOutputDir.mkdirs();

            CloList cloList = CloList.load(new File(cloListFilePath));

            File pdfInputDir = new File(pdfInputDirPath);
            if (!pdfInputDir.exists()) { throw new Exception("Input dir doesn't exist: "
                    + pdfInputDir.getAbsolutePath()); }

            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // The extension test ignores case, so both a.PDF and a.pdf are picked up.
                    return name.toLowerCase().endsWith("." + "pdf");
                }
            };

            File[] inFiles = pdfInputDir.listFiles(filter);

            for (File pdf : inFiles) {
                // A directory whose name ends in .pdf also passes the filter, so it is skipped
                // here.
                if (pdf.isDirectory()) {
                    continue;
                }

                // The output keeps the full PDF name, so deal.pdf becomes deal.pdf.xml in the
                // output directory.
                File xml = new File(xmlOutputDir, pdf.getName() + ".xml");
                if (xml.exists()) {
                    log.info(xml.getAbsolutePath() + " already exists. Deleting.");
                    xml.delete();
                }

                // Deals are looked up by the PDF file name. A missing deal throws out of the loop,
                // so the remaining PDFs are not processed.
                DealDocument deal = cloList.get(pdf.getName());
                if (deal == null) { throw new ConverterException("Couldn't find CLO deal for file name: "
                        + pdf.getName()); }

                log.info("Processing deal: " + deal);

                // Every document is tagged with this same fixed source value.
                String source = "Fitch";
                SourceDetails details = new SourceDetails(source, deal.getFileName(), deal.getDocType(), deal
                        .getDealName(), deal.getDate());

                log.info("Processing: " + pdf.getName() + " -> " + xml.getName());

                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new BufferedInputStream(new FileInputStream(pdf));
                    out = new BufferedOutputStream(new FileOutputStream(xml));

                    PDFParser parser = new PDFParser();
                    // XmlTextHandler writes XML as the SAX events arrive, and its endDocument
                    // closes the writer it wrapped around out.
                    parser.parse(in, new XmlTextHandler(out, details), new Metadata(), new ParseContext());

                    log.info("Done");
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Every failure is logged here, and the process exits with status 1.
            log.error(e.getMessage(), e);
            System.exit(1);
        }

        log.info("Exiting");

        // This exit with status 0 is reached only after every PDF in the directory has been
        // converted.
        System.exit(0);
    }

}
