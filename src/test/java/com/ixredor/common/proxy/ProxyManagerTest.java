/*
 * Checks that proxy settings are written to proxy-server.xml in the metrics folder and change how
 * the Solr clients connect. A local HTTP server acts as a forward proxy through pass and counts
 * each request it relays. The test first stores an item on main directly, then turns the proxy on
 * and expects searches to raise the count and http.proxyHost to be set. After the proxy is turned
 * off, the count must not move and the property must be gone. ProxyManager is a singleton, so
 * finally resets its config to null and stops the proxy server.
 */
package com.ixredor.common.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.config.ProxyServerConfig;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.SolrTestHost;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProxyManagerTest {

	@TempDir
	File dir;

	/**
	 * Counts the requests pass has relayed; the assertions compare values before and after a
	 * search, not exact totals.
	 */
	final AtomicInteger proxied = new AtomicInteger();

	/**
	 * A forward proxy: passes each request (its target is an absolute URL) on and counts it.
	 */
	void pass(HttpExchange ex) throws java.io.IOException {
		proxied.incrementAndGet();
		// The relay opens its own connection with NO_PROXY, so it does not send the request back
		// into this proxy once the system properties point at it.
		HttpURLConnection c = (HttpURLConnection) ex.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
		c.setRequestMethod(ex.getRequestMethod());
		int status = c.getResponseCode();
		// getInputStream throws for error statuses, so bodies of responses with status 400 and
		// above are read from the error stream.
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		byte[] body = in.readAllBytes();
		ex.getResponseHeaders().set("Content-Type", c.getContentType());
		// For sendResponseHeaders, -1 means there is no body, whereas 0 would announce a chunked
		// body of unknown length.
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Proxy settings are saved to and read back from proxy-server.xml; once applied, the Solr
	 * servers' clients go through the proxy, and after it is turned off they go direct again.
	 */
	@Test
	void savesLoadsAndAppliesProxySettings() throws Exception {
		File metrics = SolrTestHost.metricsDir();
		SolrTestHost.loadServers(dir);
		ManagedSolrServer main = SolrTestHost.main();
		SolrTestHost.clear(main);
		MetricsSet set = new MetricsSet();
		Item item = new Item();
		item.putString("name", "alpha");
		set.add(item);
		SolrTestHost.store(main, set);

		// Port 0 lets the system choose a free port, which is read back on the next lines and put
		// into the settings.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", this::pass);
		proxy.start();
		String port = Integer.toString(proxy.getAddress().getPort());
		ProxyManager manager = ProxyManager.getInstance();
		try {
			// The test reads proxy-server.xml right after this call without saving anything
			// itself, so it expects setConfig to have written the file.
			manager.setConfig(new ProxyConfig2(new ProxySettings(true, "127.0.0.1", port, false, "", "")));
			File file = new File(metrics, "proxy-server.xml");
			ProxyConfig2 read = ProxyServerConfig.getInstance().loadFile(file);
			assertTrue(read.isEnabled());
			assertEquals(port, read.getPort());

			// Loading the file must also apply it: the JVM's http.proxyHost is set, and the search
			// that follows goes through pass.
			manager.loadConfig(file);
			assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
			assertEquals(1, SolrTestHost.search(main, "name:alpha").size());
			assertTrue(proxied.get() > 0);

			manager.setConfig(new ProxyConfig2(new ProxySettings(false, "127.0.0.1", port, false, "", "")));
			// Takes the count before the search; with the proxy disabled, the search must leave it
			// unchanged.
			int before = proxied.get();
			assertEquals(1, SolrTestHost.search(main, "name:alpha").size());
			assertEquals(before, proxied.get());
			assertNull(System.getProperty("http.proxyHost"));
			// After the second save, at least one backup must exist, named proxy-server.xml
			// followed by a dot and a suffix.
			assertTrue(metrics.listFiles((d, name) -> name.startsWith("proxy-server.xml.")).length >= 1);
		} finally {
			manager.setConfig(null);
			proxy.stop(0);
		}
	}
}
