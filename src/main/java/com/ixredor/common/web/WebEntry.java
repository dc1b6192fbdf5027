package com.ixredor.common.web;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Represents a file in a remote data model (file) listing.
 * 
 */
public final class WebEntry {
    
    private URL baseUrl;
    
    private String path;
    private boolean directory;
    
    /**
     * Construct a new WebEntry with the specified base URL and file path; a trailing slash marks a directory.
     * @param baseUrl
     * @param path
     */
    public WebEntry(URL baseUrl, String path) {
        this.baseUrl = baseUrl;
        // One trailing slash marks a directory and is stripped: "data/" gives path "data" with
        // directory true, but "a//" keeps "a/". A null path throws a NullPointerException.
        if (path.endsWith("/")) {
            this.directory = true;
            this.path = path.substring(0, path.length()-1);
        } else {
            this.directory = false;
            this.path = path;
        }
    }

    /**
     * Get the file path of this file entry, without the remote model's base URL.
     */
    public String getPath() {
        return path;
    }

    /**
     * Check if this WebEntry represents a directory.
     */
    public boolean isDirectory() {
        return directory;
    }
    
    private String toFullString() {
        return baseUrl.toString() + "/" + path + (directory ? "/" : "");
    }
    
    private URL toUrl() throws WebException {
        try {
            return new URL(baseUrl.toString() + "/" + path + (directory ? "/" : ""));
        } catch (MalformedURLException e) {
            throw new WebException("File's URL is malformed.", e);
        }
    }
}
