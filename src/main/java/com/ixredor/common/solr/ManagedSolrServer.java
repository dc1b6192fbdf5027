package com.ixredor.common.solr;

import com.ixredor.common.endpoint.DomainCredentials;
import com.ixredor.common.config2.ServerEntry;

import java.util.UUID;

/**
 * This class represents a single managed instance of a Solr server. 
 * 
 */
public final class ManagedSolrServer extends BaseSolrServer implements Comparable {

    // This is generated only if we don't have a configured id for the server.
    private ServerId serverId = null;
    
    private DomainCredentials configuredCreds = null;
    
    private ServerRole role = null;
    
    private ServerId credsSameAs;
    private boolean enabled = true;

    /**
     * A new server starts in the UP state until a status is set.
     */
    private ServerState status = new ServerState(ServerState.ErrorCategory.UP);

    /**
     * A server built from a bare URL always gets the USER role and a freshly generated auto id. It
     * has no configured credentials, so getConfiguredCreds returns null.
     */
    public ManagedSolrServer(final String url) {
        super(url);
        this.role = ServerRole.USER;
        this.serverId = createServerId();
    }
    
    public ManagedSolrServer(final ServerEntry serverEntry) {
        super(serverEntry.getUrl());
        
        configuredCreds = new DomainCredentials(serverEntry.getUser(), serverEntry.getPassword());
        this.role = serverEntry.getRole();
        this.credsSameAs = serverEntry.getCredentialsSameAs();
        this.enabled = serverEntry.isEnabled();

        // Entries without an id get an "auto-id-" prefixed one.
        final ServerId id = serverEntry.getServerId();        
        // Three cases: no id object gets a new auto id; an id object with a null value is filled
        // in place and kept; any other id is used unchanged.
        if(id == null) {
            this.serverId = createServerId();
        } else if(id.getValue() == null) {
            id.setValue(generateAutoId());
            this.serverId = id;
        } else {
            this.serverId = id;
        }

        
        // Credentials are passed to the base server only when a username or password is set.
        // Otherwise the base keeps the account it took from its Endpoint.
        if(configuredCreds.getUsername() != null || configuredCreds.getPassword() != null) {
            setCredentials(configuredCreds);
        }
        
    }
    
    private ServerId createServerId() {
        final String autoId = generateAutoId();
        return new ServerId(autoId);
    }
    /**
     * The result is "auto-id-" followed by the 36-character UUID text, 44 characters in total.
     */
    private static String generateAutoId() {
        final StringBuilder autoId = new StringBuilder();
        autoId.append("auto-id-");
        final UUID uuid = UUID.randomUUID();
        autoId.append(uuid.toString());
        return autoId.toString();
    }

    /**
     * @return the serverId
     */
    public ServerId getServerId() {
        return serverId;
    }

    /**
     * @return the credentials
     */
    public DomainCredentials getConfiguredCreds() {
        return configuredCreds;
    }

    /**
     * @return a ServerRole
     */
    public ServerRole getRole() {
        return this.role;
    }

    /**
     * @param role a ServerRole
     */
    public void setRole(final ServerRole role) {
        this.role = role;
    }

    /**
     * @return the credsSameAs
     */
    public ServerId getCredsSameAs() {
        return credsSameAs;
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param enabled the enabled to set
     */
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEditable() {
        // Throws NullPointerException if the role is null, either from the ServerEntry or through
        // setRole.
        return this.role.isEditable();
    }


    /**
     * This replaces the status object and does not change it, so a ServerState already returned by
     * getStatus keeps its old values.
     */
    public void setStatusWithError(final ServerState.ErrorCategory error, final Exception exception) {
        this.status = new ServerState(error, exception);
    }


    public void setStatus(final ServerState.ErrorCategory error) {
        setStatusWithError(error, null);
    }

    /**
     * @return the server status
     */
    public ServerState getStatus() {
        return this.status;
    }


    public boolean isUp() {
        return this.status.isUp();
    }


    public boolean hasError() {
        return this.status.hasError();
    }


    public boolean hasNoServerId() {
        return serverId == null;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ManagedSolrServer [url=");
        sb.append(getUrl());
        sb.append(", id=");
        sb.append(serverId);
        sb.append(", configuredCreds=");
        sb.append(configuredCreds);
        sb.append(", role=");
        sb.append(role);
        sb.append(", credsSameAs=");
        sb.append(credsSameAs);
        sb.append(", enabled=");
        sb.append(enabled);
        sb.append("]");
        return sb.toString();
    }
    
    /**
     * Compare the passed in ManagedSolrServer on the basis of identity.
     * @param server a ManagedSolrServer
     * @return a negative, zero or positive value
     */
    private int compareByUrl(final ManagedSolrServer server) {
        // Ordering uses the identity, which is only the address's host. Two servers on
        // one host with different ports or paths therefore compare as 0. Unlike hasSameUrl, this
        // comparison is case-sensitive.
        return this.getIdentity().compareTo(server.getIdentity());
    }
    
    
    /**
     * Determine if the passed in server represents the same server.
     * @param server a BaseSolrServer
     * @return true if the passed in server has the same identity as this server, ignoring case, false otherwise. 
     */
    public boolean hasSameUrl(final BaseSolrServer server) {
        // Throws NullPointerException for a null server. Case is ignored, so "Solr1" and "solr1"
        // match.
        return server.getIdentity().equalsIgnoreCase(this.getIdentity());
    }

    @Override
    public int compareTo(final Object other) {
        // Throws ClassCastException for anything that is not a ManagedSolrServer.
        return this.compareByUrl((ManagedSolrServer) other);
    }


}
