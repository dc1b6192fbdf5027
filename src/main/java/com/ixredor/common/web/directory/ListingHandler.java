package com.ixredor.common.web.directory;

import com.ixredor.common.web.WebEntry;

import java.net.URL;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the entries of a tidied (XHTML) web directory listing: one
 * {@link WebEntry} for each link to a file or directory inside the listing.
 * <p>
 * Links that leave the listing or only re-sort it (absolute paths, other
 * hosts, the parent directory, queries and fragments) are not entries.
 * </p>
 */
public final class ListingHandler extends DefaultHandler {
    /**
     * The listing being parsed; the base of every entry.
     */
    private URL url;

    private ArrayList<WebEntry> entries=new ArrayList<WebEntry>();

    public ListingHandler(final URL listing) {
        super();
        url=listing;
    }

    @Override
    public void startElement(final String uri, final String localName,
        final String qName, final Attributes attributes) {
        final String name=qName.substring(qName.indexOf(':') + 1);
        if (!"a".equalsIgnoreCase(name)) {
            return;
        }
        final String href=attributes.getValue("href");
        if (href == null || href.isEmpty() || href.startsWith("?")
            || href.startsWith("#") || href.startsWith("/")
            || href.startsWith(".") || href.contains("://")) {
            return;
        }
        entries.add(new WebEntry(url,href));
    }

    /**
     * Returns the entries in the order the listing shows them.
     */
    public ArrayList<WebEntry> getEntries() {
        return entries;
    }
}
