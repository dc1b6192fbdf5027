package com.ixredor.common.web;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.w3c.tidy.Tidy;

/**
 * Fetches an HTML page and cleans it before returning its input stream.
 * 
 */
public final class HtmlCleaner {
    
    private URL url;
    
    private InputStream input = null;
    private ByteArrayOutputStream output = null;
    private ByteArrayInputStream cleaned = null;
        
    /**
     * @param url
     */
    public HtmlCleaner(final URL url) {
        this.url = url;
    }

    /**
     * Tidy the input html page and return a stream of the cleaned XHTML.
     * 
     * @param client
     */
    public final ByteArrayInputStream cleanHtml(final HttpClient client) {

        input = PageFetcher.openStream(client, url);
        output = tidyStream(input);
        cleaned = new ByteArrayInputStream(output.toByteArray());

        return cleaned;
    }

    /**
     * Close all streams opened by this cleaner.
     */
    public final void close() {
        // An IOException from the network stream skips the rest. Closing byte-array streams has no
        // effect, so nothing is lost.
        try {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
            if (cleaned != null) {
                cleaned.close();
            }
        } catch (IOException e) {
            // do nothing
        }
    }
    
    /**
     * Tidy the input stream.
     * 
     * @param input
     */
    private static ByteArrayOutputStream tidyStream(final InputStream input) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        Tidy tidy = new Tidy();
        // Warnings and quiet mode keep Tidy from writing to the console.
        tidy.setShowWarnings(false);
        tidy.setQuiet(true);
        tidy.setXHTML(true);
        // Output is XHTML without a DOCTYPE or Tidy's generator mark, so an XML parser sees no DTD
        // reference.
        tidy.setDocType("omit");
        tidy.setTidyMark(false);
        tidy.parse(input, output);
        
        return output;
    }
}
