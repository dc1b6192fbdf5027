package com.ixredor.common.endpoint;

import com.ixredor.common.web.domain.UrlException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Resolves a standard java url wheter it is ftp, http, or sftp
 */
public class UrlWrapper {

    private static final String FTP_PROTOCOL = "ftp";
    private static final String FTP_PREFIX = "ftp://";
    private static final String SFTP_PROTOCOL = "sftp";
    private static final String SFTP_PREFIX = "sftp://";
    private static final int SFTP_PORT = 22;
    private static final String HTTPS_PROTOCOL = "https";
    
    private URL url;
    private boolean useSftp;
    
    public UrlWrapper(String urlStr) {
        useSftp = false;

        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            // For any other malformed string, url stays null, as it does with the no-argument
            // constructor.
            if (urlStr.toLowerCase().startsWith(SFTP_PREFIX)) {
                useSftp = true;
                urlStr = FTP_PREFIX + urlStr.substring(SFTP_PREFIX.length());
                try {
                    url = new URL(urlStr);
                } catch (MalformedURLException ex) {
                    throw sneakyThrow(ex);
                }
            }
        }
    }
    
    public UrlWrapper() {
    }
    
    public final String getHost() {
        return url.getHost();
    }
    
    public final String getUserInfo() {
        return url.getUserInfo();
    }
    
    /**
     * @return the url string in external form
     */
    public final String getUrlString() {
        String externalForm = url.toExternalForm();
        
        if (useSftp) {
            externalForm = externalForm.replaceFirst(FTP_PREFIX, SFTP_PREFIX);
        }
        
        return externalForm;
    }
    
    public final String getProtocol() {
        return useSftp ? SFTP_PROTOCOL : url.getProtocol();
    }
    
    private boolean hasPort() {
        return (getPort() != -1);
    }
    
    public final int getPort() {
        // For sftp this reports 22 when the string named no port, so getServerUrl
        // then ends in ":22".
        return (useSftp && url.getPort() == -1) ? SFTP_PORT : url.getPort();
    }
    
    private boolean hasPath() {
        return (url.getPath() != null && url.getPath().length() > 0);
    }
    
    private String getPath() {
        return url.getPath();
    }
    
    public final String getServerUrl() {
        StringBuilder sb = new StringBuilder();

        // start with "protocol://"
        sb.append(getProtocol());
        sb.append("://");

        // add "domain.com"
        sb.append(url.getHost());

        // append ":port", if port exists
        if (hasPort()) {
            sb.append(":");
            sb.append(getPort());
        }

        return sb.toString();
    }
    
    private boolean isFtp() {
        // Returns false for sftp URLs because getProtocol reports "sftp" for them.
        return getProtocol().equalsIgnoreCase(FTP_PROTOCOL);
    }
    
    private boolean isSftp() {
        return useSftp;
    }
    
    public final boolean isHttps() {
        return getProtocol().equalsIgnoreCase(HTTPS_PROTOCOL);
    }

    /**
     * Static method for getting the host from a url.  
     * 
     * Example:  https://www.google.com - will return "www.google.com"
     * 
     * @param url The url to get the host from
     * @return The host
     * @throws UrlException if the url cannot be parsed
     */
    public static String getHostFromUrl(String url) throws UrlException {
        // Any exception, including one from a null argument, is wrapped in UrlException.
        try {
            URL myUrl = new URL(url);
            return myUrl.getHost();
            
        } catch (Exception e) {
            throw new UrlException("Unable to parse host from url: " + url, e);
        }
    }

    /**
     * Static method for getting the port from a url.
     *
     * @param url The url to get the port from
     * @return The port, or -1 if the url specifies no port
     * @throws UrlException if the url cannot be parsed
     */
    public static int getPortFromUrl(String url) throws UrlException {
        
        try {
            URL myUrl = new URL(url);
            return myUrl.getPort();
        } catch (Exception e) {
            throw new UrlException("Unable to parse port from url: " + url, e);
        }
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
