package com.ixredor.common.bundles;

import com.ixredor.common.endpoint.HttpClientFactory;
import com.ixredor.common.web.PageFetcher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;

import org.apache.http.impl.client.CloseableHttpClient;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to perform installation of bundles.
 */
public class BundleInstaller {

	private final static Logger logger = LoggerFactory
	.getLogger(BundleInstaller.class);

	/**
	 * Find the specified bundle.
	 * 
	 * @param context
	 * @param bundleName
	 * @return A bundle that matches the search criteria or null.
	 */
	public static Bundle findBundle(BundleContext context, String bundleName) {
		// Returns the first bundle whose symbolic name equals bundleName, or null when none does.
		Bundle bundle = null;

		for (Bundle b : context.getBundles()) {
			logger.debug("bundle: {}", b.getSymbolicName());

			if (b.getSymbolicName().equals(bundleName)) {
				bundle = b;
				break;
			}
		}

		return bundle;
	}
	
    /**
     * Install a new bundle from the specified {@link File}.
     * @param context
     * @param f
     * @return the installed bundle
     */
    public static Bundle installFromFile(BundleContext context, File f) throws BundleException {
    	Bundle bundle = null;
    	// The location is always a file: URL built from the absolute path.
    	String path = "file:" + f.getAbsolutePath();

    	if (path.toLowerCase().startsWith("http")) {
        	bundle = installFromUrl(context, path);
    	} else {
    		bundle = context.installBundle(path);
    	}

    	return bundle;
    }

    /**
     * Install a new bundle from the specified location.
     * @param context
     * @param path
     * @return the installed bundle
     */
    public static Bundle installFromLocation(BundleContext context, String path) throws BundleException {
    	Bundle bundle = null;

    	// Any location starting with "http", in any case and including https, is fetched through
    	// the HTTP client. Every other location goes to installBundle as is.
    	if (path.toLowerCase().startsWith("http")) {
        	bundle = installFromUrl(context, path);
    	} else {
    		bundle = context.installBundle(path);
    	}

    	return bundle;
    }

    /**
     * Install a new bundle from the specified URL.
     * @param context
     * @param path
     * @return the installed bundle
     */
    private static Bundle installFromUrl(BundleContext context, String path) throws BundleException {
    	// Any failure while opening the stream becomes a BundleException that carries the cause.
    	// The URL string is recorded as the bundle location.
    	CloseableHttpClient client = new HttpClientFactory().createClient();
    	InputStream in = null;

    	try {
			in = PageFetcher.openStream(client, new URL(path));
    	} catch (Exception e) {
			closeClient(client);
			throw new BundleException("Problem installing bundle.", e);
		}

    	Bundle bundle;
    	try {
    		bundle = context.installBundle(path, in);
    	} finally {
    		closeClient(client);
    	}

    	// Errors while closing are swallowed, so a bundle that installed is still returned.
    	if (in != null) {
    		try {
				in.close();
			} catch (IOException e) {
				// ignore failures while closing
			}
    	}

    	return bundle;
    }

    private static void closeClient(CloseableHttpClient client) {
    	try {
    		client.close();
    	} catch (IOException e) {
    		// ignore failures while closing
    	}
    }

    /**
     * Install a new bundle from the file system.
     * @param context
     * @param path
     * @return the installed bundle
     */
    private static Bundle installFromPath(BundleContext context, String path) throws BundleException {
    	return context.installBundle(path);
    }

	/**
	 * Header keys are matched case-insensitively. Returns the first matching value, or null when
	 * there are no headers or no match.
	 */
	private static String getHeader(Bundle bundle, String name) {
		String value = null;
	    Dictionary<?, ?> headers = bundle.getHeaders();

	    if (headers != null) {
	        Enumeration<?> e = headers.keys();

	        if (e != null) {
	            while (e.hasMoreElements()) {
	                String key = (String) e.nextElement();
	                if (key.equalsIgnoreCase(name)) {
	                    value = (String) headers.get(key);
	                    break;
	                }
	            }
	        }
	    }

	    return value;
	}
}
