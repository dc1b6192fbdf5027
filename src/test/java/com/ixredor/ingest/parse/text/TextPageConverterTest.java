/*
 * Serves a pipe-delimited text page from a loopback web site and runs TextPageConverter over it
 * through ServiceRuns, which ends the run once the output XML is written. The test then checks
 * both results: the raw copy under the intermediate path, compared byte for byte with the page,
 * and the items parsed from the output XML.
 */
package com.ixredor.ingest.parse.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixredor.common.sets.Item;
import com.ixredor.common.web.LoopbackWebSite;
import com.ixredor.ingest.ServiceRuns;
import com.ixredor.parse.ServiceJobs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextPageConverterTest {

	@TempDir
	File dir;

	/**
	 * The header lines before Start Data give the file name and creation time that every record
	 * must carry. The second record's empty lastbuytime is the case that checks the midnight
	 * default.
	 */
	static final String PAGE = "FileName=prices.txt\nCreateTime=Thu Jan 21 07:12:00 2010\nStart Data\n"
			+ "cusip|price|lastbuydate|lastbuytime\nAAA|101.5|20100120|15:30:00\nBBB|99|20100119|\nEnd Data\n";

	/**
	 * The page is kept as a raw file, then read into items that carry the header's file name and
	 * creation time.
	 */
	@Test
	void keepsThePageAsARawFileAndReadsItsRecords() throws Exception {
		try (LoopbackWebSite site = new LoopbackWebSite()) {
			site.handle("/feed/", exchange -> LoopbackWebSite.send(exchange, 200, Map.of("Content-Type", "text/plain"), PAGE));
			// Both expected names come from the URL path /feed/prices.txt with each slash turned
			// into an underscore, followed by _null. Only the folder and the extension differ
			// between the raw copy and the item XML.
			File raw = new File(dir, "raw/_feed_prices.txt_null.md");
			File xml = new File(dir, "out/_feed_prices.txt_null.xml");
			ServiceRuns.run(dir, "", TextPageConverter.class.getName(), "<source>" + site.url("/feed/prices.txt")
					+ "</source><intermediate path=\"" + raw.getParent() + "\"/><output path=\"" + xml.getParent() + "\"/>",
					() -> ServiceRuns.written(xml));

			assertEquals(PAGE, Files.readString(raw.toPath()));
			List<Item> items = ServiceJobs.items(xml);
			assertEquals(2, items.size());
			Item first = items.get(0);
			assertEquals("prices.txt", first.get("tw_filename_string"));
			assertEquals("2010-01-21T07:12:00.000Z", first.get("tw_timestamp_tdt"));
			assertEquals("AAA", first.get("cusip_string"));
			assertEquals("2010-01-20T15:30:00.000Z", first.get("lastbuytimestamp_tdt"));
			// The second record has no lastbuytime, so its timestamp falls at midnight of
			// 20100119.
			assertEquals("2010-01-19T00:00:00.000Z", items.get(1).get("lastbuytimestamp_tdt"));
		}
	}
}
