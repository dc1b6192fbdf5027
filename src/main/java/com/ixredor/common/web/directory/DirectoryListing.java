package com.ixredor.common.web.directory;

import com.ixredor.common.endpoint.HttpClientFactory;
import com.ixredor.common.web.WebEntry;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A list of the contents of a web {@link URL} that returns directory
 * listing data.
 * <p>
 * Fetches the contents of a web directory listing over HTTP. A listing
 * should be available at the {@link URL} provided.
 * </p>
 */
public class DirectoryListing {
    private static final Logger LOGGER=
        LoggerFactory.getLogger(DirectoryListing.class);

    /**
     * The {@link URL} for the remote web directory listing to be fetched.
     */
    private URL url;

    /**
     * Initialize after a {@link URL} is provided as a {@link String}.
     *
     * @param url
     *            the {@link URL} for the remote web directory listing to
     *            be fetched
     *
     * @throws MalformedURLException
     *             problem due to {@link URL} parsing errors.
     */
    public DirectoryListing(final String url)
        throws MalformedURLException {
        this(new URL(url));
    }

    /**
     * Initialize after a {@link URL} is provided.
     *
     * @param url
     *            the {@link URL} for the remote web directory listing to
     *            be fetched
     */
    public DirectoryListing(final URL url) {
        super();
        this.url=url;
    }

    /**
     * Fetches the entries of the directory listing.
     *
     * @return the entries of the directory listing
     */
    public final List<WebEntry> fetchEntries() {
        LOGGER.debug("Fetching directory listing from : "
                     + url.toString());
        CloseableHttpClient client=new HttpClientFactory().createClient();
        try {
            DirectoryParser parser=null;

            parser=new DirectoryParser(url);

            List<WebEntry> entries=parser.parse(client);

            return entries;
        } finally {
            try {
                client.close();
            } catch (IOException exception) {
                // ignored
            }
        }
    }
}
