/*
 * Authenticator2 variant that leaves the login to the Solr server object: with no credentials it
 * asks the server to reauthenticate, and with credentials it only stores them on the server.
 */
package com.ixredor.common.auth;

import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.endpoint.DomainCredentials;
import com.ixredor.common.solr.BaseSolrServer;

public final class DefaultStepHandler extends Authenticator2 {

	public DefaultStepHandler(BaseSolrServer solrServer, AuthEntry authInfo) {
		super(solrServer, authInfo);
	}

	@Override
	protected final void authenticate(BaseSolrServer solrServer) {
		solrServer.reauthenticate();
	}

	@Override
	protected final void authenticate(BaseSolrServer solrServer, DomainCredentials creds) {
		solrServer.setCredentials(creds);
	}

}
