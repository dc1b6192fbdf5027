package com.ixredor.common.web;

import com.ixredor.common.web.directory.DirectoryListing;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Utilities for fetching listings and contents over http.
 * 
 */
public final class PageFetcher {
    
    /**
     * Fetch a list of all files in the page.
     * 
     * @param url
     */
    public static List<WebEntry> fetchEntries(final String url) throws WebException {
        // A malformed URL is reported as the checked WebException carrying the offending URL.
        try {
            DirectoryListing listing = new DirectoryListing(url);
            return listing.fetchEntries();
        } catch (MalformedURLException murle) {
            throw new WebException("Malformed URL: " + url, murle);
        }
    }
    
    /**
     * Fetch a list of all files in the page at the given URL.
     * 
     * @param url
     */
    @SuppressWarnings("unused")
    private static List<WebEntry> fetchEntriesFromUrl(final URL url) {
        DirectoryListing listing = new DirectoryListing(url);
        return listing.fetchEntries();
    }
    
    /**
     * Fetch the non-directory entries of the given page whose path ends with the given extension.
     * 
     * @param name
     * @param extension
     */
    @SuppressWarnings("unused")
    private static List<WebEntry> filterEntries(final String name, final String extension) throws WebException {
        List<WebEntry> filteredEntries = new ArrayList<WebEntry>();
        // Directories are skipped. The extension is matched case-sensitively, so ".csv" misses
        // "DATA.CSV", and an empty extension matches every file.
        for (WebEntry entry : fetchEntries(name)) {
            if (!entry.isDirectory() && entry.getPath().endsWith(extension)) {
                filteredEntries.add(entry);
            }
        }
        return filteredEntries;
    }
    
    /**
     * Open an input stream to the given URL using the given http client (for setting up authentication, etc.).
     * A WebException is thrown, undeclared, if the request fails.
     * 
     * @param client
     * @param url
     */
    public static InputStream openStream(final HttpClient client, final URL url) {
        
        InputStream content;
        
        try {
            HttpGet get = new HttpGet(url.toString());
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            content = entity.getContent();
        } catch (Exception e) {
            // The throw keyword is only there for the compiler: sneakyThrow never returns, so
            // content is definitely assigned below.
            throw sneakyThrow(new WebException("Problem making http get request for: " + url.toString(), e));
        }
        
        return content;
    }
    
    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // checked exception escapes undeclared. Callers must catch Exception, because a catch of
        // WebException on a call that does not declare it will not compile.
        throw (T) thrown;
    }
}
