package com.ixredor.common.solr;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ixredor.common.config.MetricsDir;
import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.command.add.AlwaysContinuePolicy;
import com.ixredor.common.solr.command.add.AddTaskBase;
import com.ixredor.common.solr.search.Search;
import com.ixredor.common.solr.search.SearchQuery;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The real Solr the tests run against (started by solr-host/test.sh, which passes its base URL as
 * the solr.url system property). Without solr.url the Solr tests are skipped. The cores are items
 * (addressed by 127.0.0.1) and items2 (addressed by localhost, so that its server has another
 * identity).
 */
public final class SolrTestHost {

	private static File home = null;

	private SolrTestHost() {
	}

	public static String baseUrl() {
		String url = System.getProperty("solr.url");
		assumeTrue(url != null && url.trim().length() > 0, "no solr.url given");
		url = url.trim();
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	/**
	 * Points user.home at a temporary folder on first use, so that the metrics folder
	 * (~/.metrics: servers.xml, proxy-server.xml and their backups) is the tests' own, and returns
	 * the metrics folder.
	 */
	public static synchronized File metricsDir() throws Exception {
		if (home == null) {
			home = Files.createTempDirectory("metrics-home").toFile();
			System.setProperty("user.home", home.getAbsolutePath());
			final Path dir = home.toPath();
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try (Stream<Path> files = Files.walk(dir)) {
					files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
				} catch (IOException e) {
					// left for the system to clear
				}
			}));
		}
		return MetricsDir.getInstance().getDir();
	}

	public static String mainUrl() {
		return baseUrl() + "/items";
	}

	public static String peerUrl() {
		return baseUrl().replace("127.0.0.1", "localhost") + "/items2";
	}

	/**
	 * Writes servers.xml from the test template with the two cores and loads it into the registry:
	 * main (editor, user "editor", password "secret") and peer (editor, credentials same as main),
	 * both in read group "all".
	 */
	public static ServerRegistry loadServers(File dir) throws Exception {
		File file = new File(dir, "servers.xml");
		try (InputStream in = SolrTestHost.class.getResourceAsStream("servers.xml")) {
			String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			Files.write(file.toPath(), xml.replace("@MAIN@", mainUrl()).replace("@PEER@", peerUrl())
					.getBytes(StandardCharsets.UTF_8));
		}
		ServerRegistry registry = ServerRegistry.getInstance();
		registry.loadConfigFile(file);
		return registry;
	}

	public static ManagedSolrServer main() {
		return ServerRegistry.getInstance().findServerById(new ServerId("main"));
	}

	public static ManagedSolrServer peer() {
		return ServerRegistry.getInstance().findServerById(new ServerId("peer"));
	}

	public static AuthEntry auth(BaseSolrServer server) {
		return new AuthEntry(server.getConfig(), "editor", "secret");
	}

	/**
	 * Deletes every item on the servers.
	 */
	public static void clear(BaseSolrServer... servers) {
		for (BaseSolrServer server : servers) {
			server.deleteByQuery(null, "*:*");
		}
	}

	/**
	 * Stores the set on the server with new ids.
	 */
	public static AddTaskBase.AddResult store(BaseSolrServer server, MetricsSet set) throws Exception {
		return new AddTaskBase(new AlwaysContinuePolicy(), auth(server), server).add(set, false);
	}

	public static MetricsSet search(BaseSolrServer server, String query) {
		return new Search(server).search(new SearchQuery(auth(server), query, null, 0L));
	}

	/**
	 * A GET straight to Solr (never through a proxy), e.g. for core status.
	 */
	public static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
