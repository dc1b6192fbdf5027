/*
 * Checks that each format handler which fetches by FTP downloads a file from a loopback FTP server
 * and turns it into item XML, with the expected fields on the first item, some of them taken from
 * the file name. Each parameterized row picks the handler class by its simple name and uploads
 * either a classpath resource or inline text. It then runs the job through the job-control service
 * with ServiceRuns.run and reads the items back. A second test runs one handler once on this
 * thread and checks that a file whose parse fails is copied without its .xml.
 */
package com.ixredor.ingest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.bondticker.BondTickerFileDate;
import com.ixredor.common.ftp.LoopbackFtpServer;
import com.ixredor.common.sets.Item;
import com.ixredor.dsfi.DsfiFactory;
import com.ixredor.ingest.parse.activity.TradingActivityFile;
import com.ixredor.mcr.McrFactory;
import com.ixredor.msrb.online.MsrbOnlineFileDate;
import com.ixredor.parse.ServiceJobs;
import com.ixredor.pipe.PipeFactory;
import com.ixredor.pipe.jpm.JpmFactory;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.io.TempDir;

/**
 * The format jobs that fetch their files by FTP: each converts the remote file with its parser and
 * takes the fields its file name carries. The pipe and JPM fetchers read tab-delimited files, as
 * the tab reader of their fetcher does (only the local pipe converter turns pipes into tabs).
 */
class FtpFormatJobsTest {

	/**
	 * JUnit gives each test a fresh folder, which holds the FTP root, the job folder files and the
	 * output folder.
	 */
	@TempDir
	File dir;

	/**
	 * Each row is split on ';' so commas and spaces stay inside a column: handler simple name,
	 * remote file name, content, and space-separated name=value fields; content starting with '/'
	 * is a classpath resource path, anything else is inline text.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = ';', value = {
			"DsfiFactory; bidu.txt.17; /com/ixredor/dsfi/bidu.txt.17; dsfi_seqnum_int=17 dsfi_date_int=20150105",
			"PipeFactory; prices.txt; cusip\\tprice\\tissuer name\\n123456AB7\\t101.25\\tAlpha Corp; cusip_string=123456AB7 issuer_name_string=Alpha Corp",
			"JpmFactory; tmpl_SLOT_KEY_20120524_7.txt; cusip\\tprice\\n123456AB7\\t101.25; jpm_slot_string=SLOT jpm_seq_int=7",
			"McrFactory; MCR7_NASDAQ_1_201205241800.csv; symbol,price\\nAAA,1.5; mcr_exchange_string=NASDAQ mcr_time_int=1800 mcr_asof_int=20120524",
			"MsrbOnlineFileDate; msrb_htdonline.20100121.csv; cusip,price\\n123456AB7,101.5; as_of_date_int=20100121 cusip_string=123456AB7",
			"BondTickerFileDate; matrade-20100121.csv; /com/ixredor/bondticker/matrade-20100121.csv; as_of_date_int=20100121 trade_time_string=10:15",
			"TradingActivityFile; chappy-trading-activity-2010-01-21.xml; <activity>\\n\\n  <trade cusip='123456AB7'>\\n\\n<price>101.5</price></trade>\\n</activity>; as_of_date_int=20100121 price_double=101.5" })
	void convertsTheFetchedFileWithTheFieldsOfItsName(String handler, String name, String content, String fields)
			throws Exception {
		// The handler column must equal the simple name of one class in this list; otherwise get()
		// throws NoSuchElementException, so a new row needs its class added here.
		Class<?> type = List.of(DsfiFactory.class, PipeFactory.class, JpmFactory.class, McrFactory.class,
				MsrbOnlineFileDate.class, BondTickerFileDate.class, TradingActivityFile.class).stream()
				.filter(c -> c.getSimpleName().equals(handler)).findFirst().get();
		// try-with-resources closes the server even when an assertion below fails.
		try (LoopbackFtpServer ftp = new LoopbackFtpServer(new File(dir, "ftp"))) {
			// A leading slash marks a resource path, as in the DSFI and bond ticker rows, whose
			// files are uploaded as raw bytes.
			if (content.startsWith("/")) {
				try (InputStream in = getClass().getResourceAsStream(content)) {
					ftp.put("feed/" + name, in.readAllBytes());
				}
			} else {
				// CsvSource hands over the backslash sequences literally, so the two-character
				// sequences for newline and tab are turned into real characters here before
				// upload.
				ftp.put("feed/" + name, content.replace("\\n", "\n").replace("\\t", "\t"));
			}
			File out = new File(dir, "out");
			// The converted output is expected as the remote name plus .xml in the output folder,
			// e.g. bidu.txt.17.xml.
			File xml = new File(out, name + ".xml");
			// The queue is "feed", the folder the file was put in, and the context regex .*
			// matches any name; the done check waits until the XML ends with its closing tag, so
			// the read below never sees a half-written file.
			ServiceRuns.run(dir, "", type.getName(), "<host>" + ftp.getHost() + "</host><username>"
					+ LoopbackFtpServer.USER + "</username><password>" + LoopbackFtpServer.PASSWORD
					+ "</password><queue>feed</queue><context>.*</context><output path=\"" + out + "\"/>",
					() -> ServiceRuns.written(xml));

			List<Item> items = ServiceJobs.items(xml);
			assertFalse(items.isEmpty());
			// The split happens only at a space followed by a lower-case name and '=', so values
			// with spaces survive: "cusip_string=123456AB7 issuer_name_string=Alpha Corp" gives
			// two pairs, the second keeping "Alpha Corp".
			for (String field : fields.split(" (?=[a-z_]+=)")) {
				// A limit of 2 keeps any further '=' inside the value.
				String[] pair = field.split("=", 2);
				// Only the first item is checked; the message supplier is built only on failure
				// and names the handler, the field and the whole item.
				assertEquals(pair[1], items.get(0).get(pair[0]), () -> handler + " " + pair[0] + " in " + items.get(0));
			}
		}
	}

	/**
	 * A file whose name gives no date fails its parse and leaves no item XML, so the next run
	 * reads it again.
	 */
	@Test
	void aFileThatFailsToParseLeavesNoOutput() throws Exception {
		try (LoopbackFtpServer ftp = new LoopbackFtpServer(new File(dir, "ftp"))) {
			// "latest" stands where the date digits would be, so the name gives no date.
			ftp.put("feed/msrb_htdonline.latest.csv", "cusip,price\n123456AB7,101.5\n");
			File out = new File(dir, "out");
			// runOnce runs the job to its end on this thread, so the checks can follow at once
			// without a wait condition.
			ServiceRuns.runOnce(dir, "", MsrbOnlineFileDate.class.getName(), "<host>" + ftp.getHost()
					+ "</host><username>" + LoopbackFtpServer.USER + "</username><password>"
					+ LoopbackFtpServer.PASSWORD + "</password><queue>feed</queue><context>.*</context><output path=\""
					+ out + "\"/>");
			// The fetched file itself still reaches the output folder, but no item XML is written
			// beside it.
			assertTrue(new File(out, "msrb_htdonline.latest.csv").exists());
			assertFalse(new File(out, "msrb_htdonline.latest.csv.xml").exists());
		}
	}
}
