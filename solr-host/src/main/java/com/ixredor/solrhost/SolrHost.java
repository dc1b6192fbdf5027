package com.ixredor.solrhost;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.apache.solr.embedded.JettyConfig;
import org.apache.solr.embedded.JettySolrRunner;

/**
 * Starts Solr 9 on 127.0.0.1 with one core per name given, each using the item configuration that
 * ships with the program (src/main/resources/solr/conf). Once Solr answers, its base URL
 * (http://127.0.0.1:PORT/solr) is written to the URL file. Runs until the process is stopped.
 * <p>
 * Usage: SolrHost PORT SOLR_HOME CONF_DIR URL_FILE CORE... (PORT 0 takes a free port).
 */
public final class SolrHost {

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		Path home = Paths.get(args[1]).toAbsolutePath();
		Path conf = Paths.get(args[2]).toAbsolutePath();
		Path urlFile = Paths.get(args[3]).toAbsolutePath();

		Files.createDirectories(home);
		Files.writeString(home.resolve("solr.xml"), "<solr/>\n", StandardCharsets.UTF_8);
		for (int i = 4; i < args.length; i++) {
			Path core = home.resolve(args[i]);
			Files.createDirectories(core.resolve("conf"));
			Files.writeString(core.resolve("core.properties"), "name=" + args[i] + "\n", StandardCharsets.UTF_8);
			copyDir(conf, core.resolve("conf"));
		}

		JettySolrRunner solr = new JettySolrRunner(home.toString(),
				JettyConfig.builder().setPort(port).setContext("/solr").stopAtShutdown(true).build());
		solr.start();

		Path temp = Files.createTempFile(urlFile.getParent(), "solr", ".url");
		Files.writeString(temp, "http://127.0.0.1:" + solr.getLocalPort() + "/solr\n", StandardCharsets.UTF_8);
		Files.move(temp, urlFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		Thread.currentThread().join();
	}

	private static void copyDir(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.list(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.copy(f, to.resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
