package com.ixredor.common.web.domain;

import java.net.URL;

/**
 * Helpers to take parts out of a url.
 */
public final class UrlUtils {
    /**
     * Given a {@link String} for a <code>url</code>, return the
     * <code>host</code> part.
     *
     * @param url
     *            A url like
     *            "http://subdomain3.project.organization.com:5678/some/file.extension"
     * @return the host portion, e.g. "subdomain3.project.organization.com"
     *
     * @throws UrlException
     *             if we are unable to parse the url
     */
    public static String getHost(final String url)
        throws UrlException {
        try {
            return new URL(url).getHost();
        } catch (Exception exception) {
            throw new UrlException("Unable to parse host from url: "
                + url, exception);
        }
    }

    /**
     * Given a {@link String} for a <code>url</code>, return the
     * <code>port</code> part.
     *
     * @param url
     *            A url like
     *            "http://subdomain3.project.organization.com:5678/some/file.extension"
     * @return the port portion, e.g. 5678
     *
     * @throws UrlException
     *             if we are unable to parse the url
     */
    public static int getPort(final String url) throws UrlException {
        try {
            return new URL(url).getPort();
        } catch (Exception exception) {
            throw new UrlException("Unable to parse port from url: "
                + url, exception);
        }
    }

}
