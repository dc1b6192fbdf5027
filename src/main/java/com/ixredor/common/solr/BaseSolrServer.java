package com.ixredor.common.solr;

import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.endpoint.DomainCredentials;
import com.ixredor.common.endpoint.Endpoint;
import com.ixredor.common.endpoint.UrlWrapper;
import com.ixredor.common.solr.command.CommandException;
import com.ixredor.common.solr.command.CommandRunner;
import com.ixredor.common.solr.command.QueryCommand;
import com.ixredor.common.solr.command.UnauthorizedException;
import com.ixredor.common.solr.command.add.AddDocumentsCommand;
import com.ixredor.common.solr.delete.QueryDeleter;
import com.ixredor.common.solr.command.optimize.OptimizeIndexCommand;
import com.ixredor.common.solr.search.SearchException;
import com.ixredor.common.search.paged.CursorHandler;
import com.ixredor.common.r.b.d.b.QueryException;
import com.ixredor.ingest.definitions.DefinitionsExtractor;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseSolrServer {

    private static final Logger logger = LoggerFactory.getLogger(BaseSolrServer.class);

    /**
     * These fields are volatile so that a change made on one thread is visible to others. Access
     * to them is not otherwise locked here.
     */
    private volatile SolrConnection server = null;
    private Endpoint config = null;
    private volatile DomainCredentials credentials = null;
    private volatile boolean authenticated = false;
    
    
    /**
     * The config must be set before the connection is built. SolrConnection's constructor calls
     * initClient, which reads this server's getUrl.
     */
    public BaseSolrServer(final String configName) {
        logger.debug("instantiating new solr server: " + configName);
        this.config = new Endpoint(configName);

        this.server = new SolrConnection(this);
        // Credentials start as the Endpoint's account; setCredentials or authenticate can replace
        // them later.
        this.credentials = this.config.getAccount();
    }
    
    /**
     * Method getConnection retrieves the connection of this server.
     *
     * @return the connection (type SolrConnection) of this server.
     */
    public SolrConnection getConnection() {
        return server;
    }


    /**
     * Rebuilds the HTTP client so that credentials already added through setProxy take effect.
     */
    public void applyProxy() {
        logger.debug("applying proxy server");
        server.initClient();
    }

    /**
     * This method hooks up authentication through the connection's proxy settings if credentials are given. 
     * 
     * @param credentials
     * @see SolrConnection#setProxy(String, int, DomainCredentials)
     */
    public void authenticate(final DomainCredentials credentials) {
        logger.debug("authenticating");
        // Needed by the CommandRunner if we get an unauthorized exception
        this.credentials = credentials;
        // Null credentials are still stored, which clears them, but the proxy settings and the
        // client are left untouched.
        if(credentials != null) {
            final UrlWrapper configUrl = config.getAddress();
            // Set this server into proxy mode.
            server.setProxy(configUrl.getHost(), configUrl.getPort(), credentials);
            // Create a new HTTP client based on our new proxy credentials
            server.initClient();
        }
    }
    
    /**
     * Redo authentication if we have credentials.
     */
    public void reauthenticate() {
        // Does nothing until credentials are set, either from the Endpoint account or through
        // setCredentials or authenticate.
        if(this.credentials != null) {
            authenticate(this.credentials);
        }
    }
    

    public final void checkAuthentication(final AuthEntry entry) throws CommandException {
        final ModifiableSolrParams args = new ModifiableSolrParams();
        args.set("q", "*:*");
        // So we don't incur the I/O for actual documents
        args.set("rows", "1");
        final QueryCommand pingCommand = new QueryCommand(args);
        try {
            final CommandRunner runner = new CommandRunner(this, pingCommand, entry);
            runner.run();
        } catch (CommandException ex) {
            this.authenticated = false;
            // An unauthorized response is not logged or rethrown.
            if(!(ex instanceof UnauthorizedException)) {    
                logger.error("Authentication failed.", ex);
                throw ex;
            }
        }
    }

    /**
     * Applies the credentials preemptively, re-authenticates and tests the connection with a ping.
     */
    private void applyCredentials() {
        // Preemptive auth is added before reauthenticate because authenticate rebuilds the client
        // through initClient, and the new client is created from the updated settings. A failed
        // ping only logs a warning; the calling write still goes ahead.
        if(this.credentials != null) {
            this.server.setCredentials(this.config.getAddress(), this.credentials);
            reauthenticate();
            // Test authentication via a query. 
            ping();
        }
    }
    
    public void resetConnection() {
        server.resetClient();
    }


    /**
     * Method getConfig retrieves the config of this server.
     *
     * @return the config (type Endpoint) of this server.
     */
    public Endpoint getConfig() {
        return config;
    }

    /**
     * Return the URL of the config.
     *
     * @return the url (type String) of this server.
     */
    public String getUrl() {
        return this.config.getAddress().getUrlString();
    }

    /**
     * This method retrieves the human readable representation of the connection string.
     *
     * @param useLocalSettings ignored; the name is always resolved with {@code true}.
     *
     * @return the label (type String) of this server.
     */
    public String getLabel(final boolean useLocalSettings) {
        return this.config.resolveName(true);
    }


    /**
     * This method retrieves the host of this server's address.
     *
     * @return the identity (type String) of this server.
     */
    public String getIdentity() {
        // This host-only value is what ManagedSolrServer uses for ordering and for hasSameUrl.
        return this.config.getAddress().getHost();
    }


    public boolean isSecure() {
        return this.config.isActive();
    }
    
    /**
     * This method retrieves a string representing the connection string and the active user. 
     * 
     * If no authenticated user can be found it simply returns what getIdentity() would.
     * 
     * @return the user identity in the form of user@connectionString
     */
    public String getUserIdentity() {
        // The user part appears only once authenticated is true and credentials are present. For
        // example, user "reader" on host "solr1" gives "reader@solr1"; otherwise the result is
        // just "solr1".
        final String user = this.credentials != null && this.authenticated ?
                this.credentials.getUsername():
                null;
        final String userIdentity = user != null ?
                user + "@" + this.getIdentity():
                this.getIdentity();
        return userIdentity;
    }
    
    /**
     * cursorUtils may be null, as the two-argument overload passes. A CommandException is wrapped
     * in SearchException, which ping catches. Results are read only after the runner finishes.
     */
    public SolrDocumentList query(final AuthEntry entry, final ModifiableSolrParams query, 
            final CursorHandler cursorUtils) throws SearchException {
        final QueryCommand queryCommand = new QueryCommand(query, cursorUtils);
        try {
            final CommandRunner runner = new CommandRunner(this, queryCommand, entry);
            runner.run();
        } catch (CommandException ex) {
            // Keep this exception chain going.
            throw new SearchException("Search failed.", ex, this);
        }
        return queryCommand.getResults();
    }

    public SolrDocumentList query(final AuthEntry entry, final ModifiableSolrParams query) throws SearchException {
        return query(entry, query, null);
    }

    /**
     * Issue a ping to ensure that our connection to the server is still valid.
     * This can be used as a test of connectivity.
     * 
     * @return boolean
     */
    public boolean ping() {
        // rows=0 asks only for the match count, with no documents. No AuthEntry is passed. Any
        // failure gives false instead of throwing.
        boolean pingLives = false;
        final ModifiableSolrParams qParams = new ModifiableSolrParams();
        qParams.set("q", "*:*");
        qParams.set("rows", "0");
        try { 
            logger.debug("Pinging server.");
            query(null, qParams);
            pingLives = true;
            logger.debug("Done pinging server.");
        } catch(SearchException ex) {
            logger.warn("Ping failed.", ex);
        }
        return pingLives;
    }

    @SneakyThrows
    public void addDocuments(final AuthEntry entry, final ArrayList<SolrInputDocument> docs) {

        // Apply preemptive auth before sending the documents.
        logger.debug("Authenticating preemptively.");
        // Credentials must be applied before the add command runs, so the first request already
        // carries them.
        applyCredentials();
        logger.debug("Done authenticating preemptively.");
        final AddDocumentsCommand addCommand = new AddDocumentsCommand(docs);
        try {
            final CommandRunner runner = new CommandRunner(this, addCommand, entry);
            runner.run();
        } catch(CommandException ex) {
            throw new CommandException("Adding docs failed.", ex);
        }
    }
    
    @SneakyThrows
    public void deleteByIds(final AuthEntry entry, final List<String> ids) {
        applyCredentials();
        final DefinitionsExtractor deleteByIdCommand = new DefinitionsExtractor(ids);
        try {
            final CommandRunner runner = new CommandRunner(this, deleteByIdCommand, entry);
            runner.run();
        } catch(CommandException ex) {
            throw new CommandException("Deleting docs failed.", ex);
        }
    }
    
    @SneakyThrows
    public void deleteByQuery(final AuthEntry entry, final String queryString) {
        applyCredentials();
        try {
            final QueryDeleter deleteByQueryCommand = new QueryDeleter(queryString);
            final CommandRunner runner = new CommandRunner(this, deleteByQueryCommand, entry);
            runner.run();
        } catch(QueryException ex) {
            throw new CommandException("Deleting docs failed due to bad query.", ex);
        } catch(CommandException ex) {
            throw new CommandException("Deleting docs failed.", ex);
        }
    }
    
    @SneakyThrows
    public void optimize(final AuthEntry entry) {
        applyCredentials();
        try {
            final OptimizeIndexCommand optimizeCommand = new OptimizeIndexCommand();
            final CommandRunner runner = new CommandRunner(this, optimizeCommand, entry);
            runner.run();
        } catch(CommandException ex) {
            throw new CommandException("Optimize failed.", ex);
        }
    }
    
    /**
     * Method isAuthenticated retrieves the authenticated flag of this server.
     *
     * @return the authenticated (type boolean) of this server.
     */
    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * Method setAuthenticated sets the authenticated flag of this server.
     *
     * @param authenticated the authenticated flag of this server.
     *
     */
    public void setAuthenticated(final boolean authenticated) {
        this.authenticated = authenticated;
    }

    /**
     * Method setCredentials sets the credentials of this server.
     *
     * @param credentials the credentials of this server.
     *
     */
    public void setCredentials(final DomainCredentials credentials) {
        this.credentials = credentials;
    }

    /**
     * Method getCredentials retrieves the credentials of this server.
     *
     * @return the credentials (type DomainCredentials) of this server.
     */
    public DomainCredentials getCredentials() {
        return credentials;
    }
    
    @Override
    public boolean equals(final Object obj) {
        boolean equals = false;
        // Anything that is not a BaseSolrServer gives false. Otherwise two servers are equal when
        // both Endpoints are null or the Endpoints are equal.
        if(obj instanceof BaseSolrServer) {
            final BaseSolrServer other = (BaseSolrServer) obj;
            final Endpoint config = this.config;
        	final Endpoint otherConfig = other.config;
            if(config == null && otherConfig == null) {
                equals = true;
            } else if(config == null && otherConfig != null) {
                return false;
            } else if(config != null && otherConfig == null) {
                return false;
            } else if(config == null || otherConfig == null) {
                equals = true;
            } else {
                equals = config.equals(otherConfig);
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        return this.config == null ? 0 : this.config.hashCode();
    }
    
}
