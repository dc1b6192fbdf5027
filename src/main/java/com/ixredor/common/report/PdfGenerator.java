/*
 * Renders an XSL-FO document file to a PDF file with Apache FOP. The input is streamed through an
 * identity XML transform into FOP's SAX handler, which writes PDF bytes to the target file. Any
 * failure surfaces as an undeclared PdfException.
 */
package com.ixredor.common.report;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;

public final class PdfGenerator {

    public static void generatePdf(File html, File pdf) {
	try {
	    FopFactory fopFactory = FopFactory.newInstance();
	    // The PDF file is opened before parsing starts, so it exists even if rendering fails; the
	    // inner finally closes it on both paths.
	    OutputStream out = new BufferedOutputStream(new FileOutputStream(pdf));
	    try {
	    Fop fop = fopFactory.newFop("application/pdf", out);
	    TransformerFactory factory = TransformerFactory.newInstance();
	    Transformer transformer = factory.newTransformer(); // identity transformer

	    Source src = new StreamSource(html);
	    Result res = new SAXResult(fop.getDefaultHandler());
	    transformer.transform(src, res);
	    } finally {
	    out.close();
	    }
	} catch (Exception e) {
	    throw sneakyThrow(new PdfException("Problem generating PDF.", e));
	}
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
	// Erasure turns the cast into a no-op, so the original exception propagates; the return type
	// only lets callers write throw sneakyThrow(...).
	throw (T) thrown;
    }
}
