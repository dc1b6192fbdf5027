package com.ixredor.common.solr;

import com.ixredor.common.endpoint.DomainCredentials;
import com.ixredor.common.endpoint.HttpClientFactory;
import com.ixredor.common.endpoint.UrlWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class wraps the HttpSolrServer used to talk to a Solr server and
 * guards every access to it with a lock. 
 */
public class SolrConnection {
    
    private static final Logger logger = LoggerFactory.getLogger(SolrConnection.class);
    
    private BaseSolrServer server = null;
    private HttpSolrServer solrClient = null;
    /**
     * Every use of solrClient and every change to connectionSettings goes through this monitor. A
     * request therefore never runs on a client that is being replaced, and requests on one
     * connection run one at a time.
     */
    private Object lock = new Object();
    private volatile HttpClientFactory connectionSettings = null;

    /**
     * The server must already return its URL, because initClient reads it right away.
     */
    public SolrConnection(final BaseSolrServer server) {
        this.server = server;
        this.connectionSettings = new HttpClientFactory();
        initClient();
    }
    
    /**
     * Frees the previous HTTP client before replacing it, and ignores close errors. The new client
     * is built from connectionSettings each time. Credentials added through setProxy or
     * setCredentials reach requests only after this runs.
     */
    public void initClient() {
        synchronized(lock) {
            if(this.solrClient != null && this.solrClient.getHttpClient() != null) {
                logger.debug("Freeing existing http solr server client.");
                HttpClient client = this.solrClient.getHttpClient();
                if(client instanceof CloseableHttpClient) {
                    try {
                        ((CloseableHttpClient) client).close();
                    } catch (IOException ex) {}
                }
            }
            logger.debug("Initializing http solr server: {}", this.server.getUrl());
            this.solrClient = new HttpSolrServer(this.server.getUrl(), this.connectionSettings.createClient());
            try {
                this.solrClient.setFollowRedirects(true);
            } catch(UnsupportedOperationException ex) {
                // Not supported by this client; ignored.
            }
            logger.debug("Done initializing http solr server: {}", this.server.getUrl());
        }
    }
    
    public void resetClient() {
        synchronized(lock) {
            logger.debug("resetting connection");
           // Calling initClient while this lock is held is allowed because Java monitors are
           // reentrant.
           this.solrClient.shutdown();
           initClient();
        }
    }

    /**
     * This method sets the cookie store on the underlying client if it supports one. 
     * 
     * @param store
     */
    public void setCookieStore(final CookieStore store) {
        // An AbstractHttpClient takes the store as it is; a client from HttpClientFactory gets it
        // when it is built, so the client is rebuilt with it.
        synchronized(lock) {
            final HttpClient client = this.solrClient.getHttpClient();
            if(client instanceof AbstractHttpClient) {
                ((AbstractHttpClient) client).setCookieStore(store);
            } else {
                this.connectionSettings.setCookieStore(store);
                initClient();
            }
        }
    }

    /**
     * This method hooks up proxy credentials. 
     * 
     * @param hostname
     * @param port
     * @param credentials
     * @see HttpClientFactory#addCredentials(String, int, DomainCredentials)
     */
    public void setProxy(final String hostname, final int port, final DomainCredentials credentials) {
        synchronized(lock) {
            this.connectionSettings.addCredentials(hostname, port, credentials);
        }
    }

    /**
     * This method hooks up preemptive authentication for the given address, so the
     * HTTP client sends credentials without waiting for a 401 response.
     * 
     * @param configUrl
     * @param credentials
     * @see HttpClientFactory#addPreemptiveAuth(UrlWrapper, DomainCredentials)
     */
    public void setCredentials(final UrlWrapper configUrl, final DomainCredentials credentials) {
        synchronized(lock) {
            this.connectionSettings.addPreemptiveAuth(configUrl, credentials);
        }
    }

    public UpdateResponse commit() throws SolrServerException, IOException {
        synchronized(lock) {
            final UpdateResponse resp = this.solrClient.commit();
            return resp;
        }
    }
    
    public UpdateResponse optimize() throws SolrServerException, IOException {
        synchronized(lock) {
            final UpdateResponse resp = this.solrClient.optimize();
            return resp;
        }
    }
    
    public QueryResponse query(final ModifiableSolrParams params) throws SolrServerException, IOException {
        // The lock is held for the whole round trip, so a slow query delays every other call on
        // this connection.
        synchronized(lock) {
            final QueryResponse resp = this.solrClient.query(params);
            return resp;
        }
    }

    public UpdateResponse add(final ArrayList<SolrInputDocument> docs) throws SolrServerException, IOException {
        synchronized(lock) {
            final UpdateResponse resp = this.solrClient.add(docs);
            return resp;
        }
    }
    
    public UpdateResponse deleteById(final List<String> ids) throws SolrServerException, IOException {
        synchronized(lock) {
            final UpdateResponse resp = this.solrClient.deleteById(ids);
            return resp;
        }
    }

    public UpdateResponse deleteByQuery(final String query) throws SolrServerException, IOException {
        synchronized(lock) {
            final UpdateResponse resp = this.solrClient.deleteByQuery(query);
            return resp;
        }
    }
    
}
