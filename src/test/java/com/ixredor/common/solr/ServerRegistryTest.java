/*
 * Checks the server registry against a running Solr. It loads the template servers.xml, checks the
 * fields each server takes from it, and expects every server to connect and authenticate on
 * refresh. Adding and removing a server must write servers.xml back to the metrics folder and keep
 * a backup of the previous file. A second test feeds broken files and expects ServerException,
 * with the parse or validation error as its cause where one is checked. Without the solr.url
 * property, the assumption in SolrTestHost skips the Solr test.
 */
package com.ixredor.common.solr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.config2.ConfigException;
import com.ixredor.common.config2.ConfigFile;
import com.ixredor.common.config2.ServerEntry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerRegistryTest {

	@TempDir
	File dir;

	/**
	 * servers.xml gives the registry its servers (url, id, role, user, decrypted password,
	 * credentials of another server, enabled) and read groups; a refresh reaches every server, and
	 * saving writes the list back to the metrics folder, keeping the previous file as a backup.
	 */
	@Test
	void loadsConnectsAndSavesServers() throws Exception {
		// Calling metricsDir first moves user.home to a temporary folder, so whatever the registry
		// saves lands there.
		File metrics = SolrTestHost.metricsDir();
		ServerRegistry registry = SolrTestHost.loadServers(dir);
		ManagedSolrServer main = SolrTestHost.main();
		ManagedSolrServer peer = SolrTestHost.peer();

		assertEquals(SolrTestHost.mainUrl(), main.getUrl());
		assertEquals(ServerRole.EDITOR, main.getRole());
		assertEquals("editor", main.getCredentials().getUsername());
		assertEquals("secret", main.getCredentials().getPassword());
		// Peer has no user of its own; it names main as the server whose credentials it shares.
		assertEquals("main", peer.getCredsSameAs().getValue());
		assertTrue(registry.getServersFromGroups(true).contains(main));
		assertTrue(registry.getAllGroupServers().contains(peer));

		SolrTestHost.clear(main, peer);
		registry.refreshServers(false);
		// Both servers must be reachable and must accept the editor/secret login that peer borrows
		// from main.
		assertTrue(main.isUp() && main.isAuthenticated());
		assertTrue(peer.isUp() && peer.isAuthenticated());

		// A server without credentials is saved too.
		BaseSolrServer open = registry.addServer(new ServerEntry("open", "http://127.0.0.1:1/solr/open", "none", null, null, null));
		// The second call straight after the first must not throw.
		registry.startChecks();
		registry.startChecks();
		registry.removeServer(open);
		File saved = new File(metrics, "servers.xml");
		// Any file whose name starts with servers.xml, other than the file itself, counts as a
		// backup.
		File[] backups = metrics.listFiles((d, name) -> name.startsWith("servers.xml") && !name.equals("servers.xml"));
		assertTrue(backups.length >= 1);

		// The saved file is read back after the add and remove, and entries are picked out by
		// their server id.
		ConfigFile config = new ConfigFile(saved);
		ServerEntry mainEntry = null;
		ServerEntry peerEntry = null;
		ServerEntry openEntry = null;
		for (ServerEntry entry : config.getServers()) {
			if (entry.getServerId().getValue().equals("main")) mainEntry = entry;
			if (entry.getServerId().getValue().equals("peer")) peerEntry = entry;
			if (entry.getServerId().getValue().equals("open")) openEntry = entry;
		}
		assertEquals(SolrTestHost.mainUrl(), mainEntry.getUrl());
		assertEquals("secret", mainEntry.getPassword());
		assertEquals(ServerRole.EDITOR, mainEntry.getRole());
		assertTrue(mainEntry.isEnabled());
		// Peer keeps the reference to main's credentials, and no user of its own is written.
		assertEquals("main", peerEntry.getCredentialsSameAs().getValue());
		assertNull(peerEntry.getUser());
		assertEquals(ServerRole.NONE, openEntry.getRole());
		assertNull(openEntry.getUser());
		assertNull(openEntry.getPassword());
		assertFalse(config.isUseCollections());
	}

	@Test
	void malformedFileOrMissingUrlIsRefused() throws Exception {
		File bad = new File(dir, "bad.xml");
		// The XML breaks off inside a tag, and the parse error must come back wrapped in
		// ServerException with ConfigException as its cause.
		Files.write(bad.toPath(), "<servers version=\"2.0\"><server id=\"x\"".getBytes(StandardCharsets.UTF_8));
		ServerException e = assertThrows(ServerException.class, () -> ServerRegistry.getInstance().loadConfigFile(bad));
		assertInstanceOf(ConfigException.class, e.getCause());

		File noUrl = new File(dir, "nourl.xml");
		// The server has no url attribute; only the exception type is checked, not its cause.
		Files.write(noUrl.toPath(), "<servers version=\"2.0\"><server id=\"x\" role=\"user\"/></servers>"
				.getBytes(StandardCharsets.UTF_8));
		assertThrows(ServerException.class, () -> ServerRegistry.getInstance().loadConfigFile(noUrl));

		File badRole = new File(dir, "role.xml");
		// "boss" is not a role the config accepts, so the error is again wrapped with
		// ConfigException as its cause.
		Files.write(badRole.toPath(), "<servers version=\"2.0\"><server id=\"x\" url=\"http://127.0.0.1:1/solr/x\" role=\"boss\"/></servers>"
				.getBytes(StandardCharsets.UTF_8));
		e = assertThrows(ServerException.class, () -> ServerRegistry.getInstance().loadConfigFile(badRole));
		assertInstanceOf(ConfigException.class, e.getCause());
	}
}
