package com.ixredor.common.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class PageFetcherTest {

	/**
	 * A server's index page, not well-formed: its entries are the links to the files and folders
	 * in it, not the sort links, the parent or links that leave it.
	 */
	@Test
	void listsTheEntriesOfAnIndexPage() throws Exception {
		String page = "<html><head><title>Index of /data</title></head><body><h1>Index of /data</h1><table>"
				+ "<tr><th><a href=\"?C=N;O=D\">Name</a><th><a href=\"?C=M;O=A\">Last modified</a>"
				+ "<tr><td><a href=\"/\">Parent Directory</a>"
				+ "<tr><td><a href=\"prices.csv\">prices.csv</a><td>2024-01-02 10:00"
				+ "<tr><td><a href=\"2024/\">2024/</a><td>2024-01-03 11:00"
				+ "<tr><td><a href=\"notes%20old.txt\">notes old.txt</a>"
				+ "<tr><td><a href=\"http://elsewhere.example/x\">elsewhere</a>"
				+ "</table><hr></body></html>";
		try (LoopbackWebSite site = new LoopbackWebSite()) {
			site.handle("/data/", exchange -> LoopbackWebSite.send(exchange, 200, Map.of("Content-Type", "text/html"), page));

			List<WebEntry> entries = PageFetcher.fetchEntries(site.url("/data/"));

			assertEquals(List.of("prices.csv", "2024", "notes%20old.txt"),
					entries.stream().map(WebEntry::getPath).collect(Collectors.toList()));
			assertEquals(List.of(false, true, false),
					entries.stream().map(WebEntry::isDirectory).collect(Collectors.toList()));
		}
	}
}
