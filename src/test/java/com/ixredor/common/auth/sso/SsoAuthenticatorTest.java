/*
 * Queries the test Solr through the gateway's SSO path: the first query meets the login form, the
 * client posts it, and the session cookie then carries that query and a later one with no new
 * login page. Wrong credentials end in a SearchException whose cause reports the failed SSO login.
 */
package com.ixredor.common.auth.sso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.auth.LoginGateway;
import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.SolrTestHost;
import com.ixredor.common.solr.search.SearchException;

import org.junit.jupiter.api.Test;

class SsoAuthenticatorTest {

	/**
	 * A server behind a login page is logged in by filling and sending its form; the session
	 * cookie then carries the command and later ones. Rejected credentials end the command.
	 */
	@Test
	void logsInThroughTheLoginFormAndKeepsTheSession() throws Exception {
		LoginGateway.storeAlpha();

		try (LoginGateway gateway = new LoginGateway(SolrTestHost.baseUrl(), "editor", "secret")) {
			ManagedSolrServer server = new ManagedSolrServer(gateway.url("sso", "items"));
			AuthEntry auth = new AuthEntry(server.getConfig(), "editor", "secret");
			assertEquals(1, server.query(auth, LoginGateway.query("name_string:alpha")).size());
			// The login-page count after the first query is kept so that the second query on the
			// same server can be shown to reuse the cookie, with no new form served.
			int pages = gateway.loginPages.get();
			assertTrue(pages >= 1);
			assertEquals(1, server.query(auth, LoginGateway.query("*:*")).size());
			assertEquals(pages, gateway.loginPages.get());

			ManagedSolrServer other = new ManagedSolrServer(gateway.url("sso", "items"));
			AuthEntry wrong = new AuthEntry(other.getConfig(), "editor", "guess");
			SearchException e = assertThrows(SearchException.class, () -> other.query(wrong, LoginGateway.query("*:*")));
			assertEquals("Problem with SSO authentication.", e.getCause().getMessage());
		}
	}
}
