package com.ixredor.common.web.directory;

import com.ixredor.common.web.HtmlCleaner;
import com.ixredor.common.web.WebEntry;
import com.ixredor.common.web.WebException;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lombok.SneakyThrows;

import org.apache.http.client.HttpClient;

/**
 * Takes a web listing directory URL and parses the contents into a list of
 * entries.
 */
public final class DirectoryParser {
    /**
     * The web listing directory to be parsed.
     */
    private URL url;

    public DirectoryParser(final URL listing) {
        super();
        url=listing;
    }

    /**
     * Parses the web listing directory.
     *
     * @throws WebException
     *             the web exception
     */
    @SneakyThrows
    public ArrayList<WebEntry> parse(final HttpClient httpClient) {
        HtmlCleaner cleaner=null;

        cleaner=new HtmlCleaner(url);

        try {
            return parseXhtml(url,cleaner.cleanHtml(httpClient));
        } catch (WebException exception) {
            throw new WebException(
                                    "Problem parsing server directory listing.",
                                    exception);

        } finally {
            cleaner.close();
        }
    }

    /**
     * Parses the XHTML.
     *
     * @return the entries of the listing
     * @throws WebException
     *             if there is a problem parsing the XHTML listing
     */
    private static ArrayList<WebEntry> parseXhtml(final URL listing,
        final ByteArrayInputStream input) throws WebException {

        try {
            SAXParserFactory factory=SAXParserFactory.newInstance();
            // The listing comes from a server; do not resolve external
            // general entities in it.
            factory.setFeature(
                "http://xml.org/sax/features/external-general-entities",
                false);
            SAXParser parser=factory.newSAXParser();
            ListingHandler handler=new ListingHandler(listing);
            parser.parse(input,handler);
            return handler.getEntries();
        } catch (Exception exception) {
            throw new WebException("Problem parsing XHTML.",
                exception);
        }

    }
}
