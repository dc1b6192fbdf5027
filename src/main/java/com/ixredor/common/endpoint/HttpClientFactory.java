package com.ixredor.common.endpoint;

import com.ixredor.common.proxy.ProxyConfig2;
import com.ixredor.common.proxy.ProxyManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class creates an http client.
 * Configurations added after the client has been created
 * are not included in that client.
 */
public class HttpClientFactory {
    // class logger
    private static final Logger LOG = LoggerFactory.getLogger(HttpClientFactory.class);

    private String userAgent;
    private String clientName;
    
    private int maxTotal;
    
    private int maxPerRoute;
    
    /** Builder used to construct client when ready */
    private HttpClientBuilder clientBuilder;

    /** Http client to send outgoing requests from */
    private CloseableHttpClient client = null;
    
    // key: authentication scope for particular url, port, scheme
    // value: user credentials
    private HashMap<AuthScope, Credentials> credentialsByScope;

    /** Authentication entries that the client should use preemptive authentication on */
    private HashSet<PreemptiveAuth> preemptiveAuths;
    
    // configuration for using an http proxy server
    private ProxyConfig2 proxyConfig = null;

    /** Cookies the client sends and keeps; the client's own store when null */
    private CookieStore cookieStore = null;

    private int connectionTimeout;

    private int socketTimeout;
    
    /**
     * Constructor
     */
    public HttpClientFactory() {
        // init credentials hash map
        credentialsByScope = new HashMap<AuthScope, Credentials>();

        // initialize preemptive authentication entries
        preemptiveAuths = new HashSet<PreemptiveAuth>();
        
        // set default connection timeout to 60 seconds
        connectionTimeout = getIntProperty("mwConnectionTimeout", 60 * 1000);

        // set default socket timeout to 3 minutes
        socketTimeout = getIntProperty("mwSocketTimeout", 180 * 1000);
    }
    
    /**
     * Gets an integer value from the system properties
     * 
     * @param key The name of the system property
     * @param def The default value to use if one cannot be found
     * @return The system property, or default value if one is not set
     */
    private static int getIntProperty(String key, int def) {
        // get string value, if defined
        String value = System.getProperty(key);
        
        // parse out int
        if (value != null) {
            try {
                // A missing property returns the default without a warning; a non-numeric value
                // logs a warning and also returns the default.
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                LOG.warn("Couldn't parse int value (" + value 
                        + ") for property: " + key + "; Using default instead: " + def);
            }
        }
        
        return def;
    }

    /**
     * Creates the client http client from current configurations
     * Any configurations added after client has been used or created
     * will NOT be included in the client
     * @return dynamically-configured client
     */
    public final CloseableHttpClient createClient() {
       
        // The previous client is closed before a new one is built, so clients returned by earlier
        // calls stop working. Close errors are ignored.
        if (client != null) {
            try {
                client.close();
                
            } catch (IOException e) {
                // ignore
            }
        }
        
        // create empty builder
        clientBuilder = HttpClientBuilder.create();
        
        // configureProxy must run before configureCredentials, because it adds the proxy
        // credentials to credentialsByScope, which configureCredentials then copies.
        configureTimeouts();
        
        // use lax (lenient) redirect strategy
        // default only redirects "get" and "head" calls
        configureRedirects();

        // add proxy configuration, if enabled
        configureProxy();
        
        // add credentials
        configureCredentials();

        // add interceptor for preemptive authentication
        configurePreemptiveAuth();

        if (cookieStore != null) {
            clientBuilder.setDefaultCookieStore(cookieStore);
        }
        
        // The credentials provider is a copy made at build time. The interceptor, however, reads
        // credentialsByScope, preemptiveAuths and proxyConfig live at each request.
        client = clientBuilder.build();
        
        return client;
    }

    /**
     * Adds credentials for this http client
     * @param authScope determines what credentials apply to
     * @param credentials credentials to add to client
     */
    private void putCredentials(AuthScope authScope, Credentials credentials) {
        // A scope equal to an existing key replaces its credentials.
        credentialsByScope.put(authScope, credentials);
    }
    
    /**
     * Add host credentials
     * @param host host name, without protocol
     * @param port port, or -1 for all ports
     * @param credentials credentials to add
     * configures authscheme, domain, username, password, workstation
     */    
    public final void addCredentials(String host, int port, DomainCredentials credentials) {
        // For credentials with a domain, this resolves the local host name and may throw
        // SecurityException.
        Credentials authCrendentials = credentials.toHttpCredentials();
        
        // A port of -1 is AuthScope.ANY_PORT, which matches every port on the host.
        putCredentials(new AuthScope(host, port), authCrendentials);

        // also add credentials for any scheme
        putCredentials(new AuthScope(host, port, AuthScope.ANY_REALM, 
            AuthScope.ANY_SCHEME), authCrendentials);
    }
    
    /**
     * Sets the cookie store clients created from now on use
     * @param cookieStore the store, e.g. one shared with a login session
     */
    public final void setCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    /**
     * Add preemptive authentication for a url
     *
     * @param url The url to add preemptive authentication to
     * @param credentials The domain credentials to use for authentication
     */
    public final void addPreemptiveAuth(UrlWrapper url, DomainCredentials credentials) {
        // PreemptiveAuth does not override equals, so repeated entries for the same URL are all
        // kept, and findAuthEntry takes whichever it iterates to first.
        preemptiveAuths.add(new PreemptiveAuth(url, credentials));
    }
    
    /**
     * Configures the timeouts for creating the client
     */
    private void configureTimeouts() {
        
        // Logs only when a system property has changed one of the defaults of 60000 ms and 180000
        // ms.
        if (connectionTimeout != 60 * 1000 || socketTimeout != 180 * 1000) {
            LOG.info("Configuring http client with connection timeout: " + connectionTimeout
                    + " and socket timeout: " + socketTimeout);
        }

        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(connectionTimeout)
                .setSocketTimeout(socketTimeout)
                .build();

        clientBuilder.setDefaultRequestConfig(requestConfig);
    }

    /**
     * Configures the client to follow redirects leniently
     */
    private void configureRedirects() {
        // Unlike the default strategy, LaxRedirectStrategy also follows redirects for POST and
        // DELETE requests.
        clientBuilder.setRedirectStrategy(new LaxRedirectStrategy());
    }
    
    /**
     * Configures the proxy for the client request
     */
    private void configureProxy() {
        ProxyManager proxyManager = ProxyManager.getInstance();
        ProxyConfig2 pc = proxyManager.getConfig();
        
        // When the proxy is disabled, proxyConfig is cleared, so no scope is treated as a proxy.
        // Proxy credentials added by an earlier build remain in credentialsByScope.
        if (pc != null && pc.isEnabled()) {
            LOG.debug("Proxy server in use.  Configuring client to use proxy.");
            
            // cache proxy configuration
            proxyConfig = pc;
            
            // use proxy host/port
            HttpHost proxy = new HttpHost(pc.getHost(), pc.getPortNumber(), "http");
            // The proxy is always reached with the plain http scheme.
            clientBuilder.setProxy(proxy);
            
            // check if login is required
            // if so, add authentication
            if (pc.isRequiresLogin()) {
                clientBuilder.setProxyAuthenticationStrategy(new ProxyAuthenticationStrategy());
                DomainCredentials dc = pc.getCredentials();
                
                // A domain on the proxy credentials yields NTCredentials for the proxy.
                Credentials proxyCreds = dc.toHttpCredentials();
                putCredentials(new AuthScope(pc.getHost(), pc.getPortNumber(), 
                    AuthScope.ANY_REALM), proxyCreds);
            }

            LOG.debug("Done configuring client to use proxy.");
            
        } else {
            proxyConfig = null;
        }
    }

    /**
     * Configures the client to use any existing credentials that have been provided
     */
    private void configureCredentials() {
        LOG.debug("Configuring authentication.");
        
        // A new provider is built on each createClient call, from the map as it is at that moment.
        CredentialsProvider cp = new BasicCredentialsProvider();

        for (AuthScope scope : credentialsByScope.keySet()) {
            Credentials creds = credentialsByScope.get(scope);
            cp.setCredentials(scope, creds);
        }

        clientBuilder.setDefaultCredentialsProvider(cp);
    }

    /**
     * Adds preemptive authentication interceptor, if any preemptive auths have been configured
     */
    private void configurePreemptiveAuth() {
        LOG.debug("Configuring preemptive authentication.");
        // The interceptor is added only if an entry exists at build time. Once added, it sees
        // later additions, because it holds the same set.
        if (preemptiveAuths.size() > 0) {
            // the interceptor populates the auth cache based on preemptiveAuths
            clientBuilder.addInterceptorFirst(new PreemptiveAuthInterceptor(preemptiveAuths));
        }
    }
    
    /*===================================
     * inner classes
     *===================================*/

    /**
     * Interceptor for configuring preemptive authentication.
     * Populates cache with authentication schemes associated to their 
     * corresponding host, port, scheme.
     */
    final class PreemptiveAuthInterceptor implements HttpRequestInterceptor {
        /** Preemptive authentications to add to the auth cache */
        private Set<PreemptiveAuth> authEntries;

        /**
         * Create interceptor using the given set of pre-emptive authentications
         * @param authEntries the authentications the client should use
         */
        public PreemptiveAuthInterceptor(Set<PreemptiveAuth> authEntries) {
            this.authEntries = authEntries;
        }

        public final void process(HttpRequest request, HttpContext context) throws HttpException {
            LOG.trace("Processing http request to create auth cache.");

            // A plain HttpContext gets no auth cache.
            if (!(context instanceof HttpClientContext)) {
                return;
            }

            // A new cache is built on every request and replaces any cache already on the context.
            AuthCache authCache = new BasicAuthCache();

            // iterate through each auth scopes of credentials
            // searching for matching pre-emptive authentication entry for each one
            for (AuthScope scope : credentialsByScope.keySet()) {
                
                // set target host auth
                // found preemptive authentication configuration for the scope.host?
                PreemptiveAuth entry = findAuthEntry(scope);

                // A host is preempted only if it has both stored credentials and a preemptive
                // entry. The entry's credentials choose the scheme, and the provider supplies the
                // credentials matched by scope.
                if (entry != null) {
                    UrlWrapper url = entry.getUrl();
                    
                    LOG.debug("Adding entry to preemptive" + " auth cache for host: "
                            + url.getHost());
                    
                    // add to cache to preempt request
                    authCache.put(
                            new HttpHost(url.getHost(), url.getPort(), url.getProtocol()), 
                            createAuthScheme(entry.getCredentials()));

                    // A scope that matched a preemptive entry is not also checked as a proxy
                    // scope.
                    continue;
                }
                
                if (isProxyScope(scope)) {
                    LOG.debug("Adding entry to preemptive" 
                            + " auth cache for proxy host: " + proxyConfig.getHost());

                    // The scheme is primed with a synthetic Proxy-Authenticate Basic challenge, so
                    // requests to the proxy carry credentials without first waiting for a 407
                    // challenge.
                    AuthScheme scheme = new BasicScheme();
                    // bypass auth challenge using basic scheme
                    scheme.processChallenge(new BasicHeader("Proxy-Authenticate", "BASIC realm=default"));
                    authCache.put(new HttpHost(proxyConfig.getHost(), proxyConfig.getPortNumber(), 
                            "http"), scheme);
                }
            }

            ((HttpClientContext) context).setAuthCache(authCache);
        }

        private boolean isProxyScope(AuthScope scope) {
            // The host must match ignoring case and the port exactly, so a scope with port -1
            // matches only a proxy whose port number is -1.
            if (proxyConfig != null && scope.getHost() != null) {
                // found preemptive authentication config for http proxy?
                if (scope.getHost().equalsIgnoreCase(proxyConfig.getHost())
                    && scope.getPort() == proxyConfig.getPortNumber()) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Searches configured preemptive authentications for the specified scope.
         * @param scope credential scope we want to find configured preemptive authentication for
         * @return authentication entry or null if none exists
         */
        private PreemptiveAuth findAuthEntry(AuthScope scope) {
            PreemptiveAuth correctEntry = null;

            String hostname = scope.getHost();
            int port = scope.getPort();

            if (hostname != null) {
                // loop all authentication entries
                // find the entry whose url matches the scope's host and port
                for (PreemptiveAuth entry : authEntries) {
                    // The URL port is -1 when none was written and 22 for sftp. For example,
                    // addCredentials(host, -1) pairs only with a URL that has no explicit port.
                    if (hostname.equalsIgnoreCase(entry.getUrl().getHost()) 
                            && port == entry.getUrl().getPort()) {
                        correctEntry = entry;
                        break;
                    }
                }
            }

            return correctEntry;
        }

        /**
         * Factory method for creating authorization scheme for specified credentials
         *
         * @param credentials domain credentials to create authorization scheme for
         * @return ntlm, if credentials has a domain, otherwise basic scheme
         */
        private AuthScheme createAuthScheme(DomainCredentials credentials) {
            // choose auth scheme: ntlm or basic
            if (credentials.hasDomain()) {
                LOG.debug("Creating NTLM auth scheme.");
                // Any non-null domain selects NTLM, even an empty one.
                return new NTLMScheme();

            } else {
                // otherwise, default to basic
                LOG.debug("Creating basic auth scheme.");
                return new BasicScheme();
            }
        }
    }
    
    /**
     * Represents authentication for a certain Url.
     */
    final class PreemptiveAuth {
        
        private UrlWrapper url;
        private DomainCredentials credentials;
        
        /**
         * Constructor
         *
         * @param url The url to add preemptive authentication for
         * @param credentials The domain credentials to use for authentication
         */
        public PreemptiveAuth(UrlWrapper url, DomainCredentials credentials) {
            this.url = url;
            this.credentials = credentials;
        }
        
        /**
         * Returns the url for this entry
         *
         * @return The url
         */
        public final UrlWrapper getUrl() {
            return url;
        }
        
        /**
         * Returns the domain credentials for this entry
         *
         * @return The domain credentials
         */
        public final DomainCredentials getCredentials() {
            return credentials;
        }
    }
}
