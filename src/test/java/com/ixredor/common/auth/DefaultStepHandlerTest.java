/*
 * Stores one item in the test Solr, then queries it through the gateway's basic-auth path. The
 * query must find the item after at least one 401, with the server marked authenticated. A second
 * server given a wrong password must fail with a SearchException whose cause is
 * UnauthorizedException.
 */
package com.ixredor.common.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.SolrTestHost;
import com.ixredor.common.solr.command.UnauthorizedException;
import com.ixredor.common.solr.search.SearchException;

import org.junit.jupiter.api.Test;

class DefaultStepHandlerTest {

	/**
	 * A server that answers 401 is logged in with the credentials of the auth entry and the
	 * command runs again; wrong credentials end in UnauthorizedException.
	 */
	@Test
	void logsInWithBasicCredentialsAfterA401() throws Exception {
		LoginGateway.storeAlpha();

		try (LoginGateway gateway = new LoginGateway(SolrTestHost.baseUrl(), "editor", "secret")) {
			ManagedSolrServer server = new ManagedSolrServer(gateway.url("basic", "items"));
			AuthEntry auth = new AuthEntry(server.getConfig(), "editor", "secret");
			assertEquals(1, server.query(auth, LoginGateway.query("name_string:alpha")).size());
			// At least one refusal must have been counted, so the item was found only after the
			// gateway had answered with a 401.
			assertTrue(gateway.refusals.get() >= 1);
			assertTrue(server.isAuthenticated());

			ManagedSolrServer other = new ManagedSolrServer(gateway.url("basic", "items"));
			AuthEntry wrong = new AuthEntry(other.getConfig(), "editor", "guess");
			SearchException e = assertThrows(SearchException.class, () -> other.query(wrong, LoginGateway.query("*:*")));
			// The refused login does not surface directly: the query throws SearchException, and
			// UnauthorizedException is its cause.
			assertInstanceOf(UnauthorizedException.class, e.getCause());
		}
	}
}
