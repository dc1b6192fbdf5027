package com.ixredor.common.auth.sso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.auth.LoginGateway;
import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.SolrTestHost;
import com.ixredor.common.solr.search.SearchException;

import org.apache.solr.common.params.ModifiableSolrParams;
import org.junit.jupiter.api.Test;

class SsoAuthenticatorTest {

	static ModifiableSolrParams query(String q) {
		ModifiableSolrParams params = new ModifiableSolrParams();
		params.set("q", q);
		return params;
	}

	/**
	 * A server behind a login page is logged in by filling and sending its form; the session
	 * cookie then carries the command and later ones. Rejected credentials end the command.
	 */
	@Test
	void logsInThroughTheLoginFormAndKeepsTheSession() throws Exception {
		ManagedSolrServer direct = new ManagedSolrServer(SolrTestHost.mainUrl());
		SolrTestHost.clear(direct);
		MetricsSet set = new MetricsSet();
		Item item = new Item();
		item.putString("name", "alpha");
		set.add(item);
		SolrTestHost.store(direct, set);

		try (LoginGateway gateway = new LoginGateway(SolrTestHost.baseUrl(), "editor", "secret")) {
			ManagedSolrServer server = new ManagedSolrServer(gateway.url("sso", "items"));
			AuthEntry auth = new AuthEntry(server.getConfig(), "editor", "secret");
			assertEquals(1, server.query(auth, query("name_string:alpha")).size());
			int pages = gateway.loginPages.get();
			assertTrue(pages >= 1);
			assertEquals(1, server.query(auth, query("*:*")).size());
			assertEquals(pages, gateway.loginPages.get());

			ManagedSolrServer other = new ManagedSolrServer(gateway.url("sso", "items"));
			AuthEntry wrong = new AuthEntry(other.getConfig(), "editor", "guess");
			SearchException e = assertThrows(SearchException.class, () -> other.query(wrong, query("*:*")));
			assertEquals("Problem with SSO authentication.", e.getCause().getMessage());
		}
	}
}
