package com.ixredor.common.solr.command.optimize.downstate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.ServerRegistry;
import com.ixredor.common.solr.ServerState;
import com.ixredor.common.solr.SolrTestHost;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerStateNotifierTest {

	@TempDir
	File dir;

	/**
	 * A server marked down is reported to its group peer as a stored event; checking the server
	 * states later reads the event back and marks the server down again, while the peer stays up.
	 */
	@Test
	void sharesADownServerWithItsPeerAndReadsItBack() throws Exception {
		ServerRegistry registry = SolrTestHost.loadServers(dir);
		ManagedSolrServer main = SolrTestHost.main();
		ManagedSolrServer peer = SolrTestHost.peer();
		SolrTestHost.clear(main, peer);

		registry.markServerDown(main, new IOException("disk full"));
		assertFalse(main.isUp());
		MetricsSet events = SolrTestHost.search(peer, ServerStateEvent.buildQuery(ServerState.ErrorCategory.DOWN));
		assertEquals(1, events.size());
		ServerStateEvent event = new ServerStateEvent(events.get(0));
		assertEquals(main.getIdentity(), event.getServer());
		assertTrue(event.getState().isDown());
		assertTrue(events.get(0).getString("trovomon_cause").endsWith("disk full"));

		registry.markServerUp(main, false);
		assertTrue(main.isUp());
		new ServerStateNotifier().checkServerStates();
		assertFalse(main.isUp());
		assertTrue(peer.isUp());
	}
}
