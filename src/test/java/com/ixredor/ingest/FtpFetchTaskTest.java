/*
 * Runs FTP fetcher jobs through the job service against a loopback FTP server rooted in the temp
 * folder; the server is started before each test and closed after it. The fetchers log in with
 * host, username and password elements and pick files in the queue folder whose names match the
 * context regex. They download these into the output folder and write an item XML file for each.
 * Retry and overwrite are set on the job as an element or an attribute.
 */
package com.ixredor.ingest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.ftp.FtpException;
import com.ixredor.common.ftp.LoopbackFtpServer;
import com.ixredor.common.sets.Item;
import com.ixredor.jobs.JobRunner;
import com.ixredor.parse.ServiceJobs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FtpFetchTaskTest {

	@TempDir
	File dir;

	LoopbackFtpServer ftp;

	@BeforeEach
	void startServer() throws Exception {
		ftp = new LoopbackFtpServer(new File(dir, "ftp"));
	}

	@AfterEach
	void stopServer() {
		ftp.close();
	}

	/**
	 * Builds the login elements; any password other than LoopbackFtpServer.PASSWORD makes the
	 * server refuse the login.
	 */
	String login(String password) {
		return "<host>" + ftp.getHost() + "</host><username>" + LoopbackFtpServer.USER + "</username><password>"
				+ password + "</password>";
	}

	/**
	 * The tab-delimited fetcher walks the remote tree, keeps the matching files in the same
	 * folders locally and converts each.
	 */
	@Test
	void fetchesMatchingFilesIntoTheirFoldersAndConvertsThem() throws Exception {
		ftp.put("incoming/prices.tab", "cusip\tprice\nAAA\t101.5\nBBB\t99\n");
		ftp.put("incoming/2024/more.tab", "cusip\tprice\nCCC\t100\n");
		// Not matched by the .*\.tab context, so never downloaded.
		ftp.put("incoming/notes.txt", "not wanted");
		File out = new File(dir, "out");
		File prices = new File(out, "prices.tab.xml");
		File more = new File(out, "2024/more.tab.xml");
		// recursive="true" makes the fetcher go down into 2024 under incoming, and the
		// hierarchical layout keeps that folder under out.
		ServiceRuns.run(dir, "recursive=\"true\"", CsvFtpFetcher.class.getName(), login(LoopbackFtpServer.PASSWORD)
				+ "<queue>/incoming</queue><context>.*\\.tab</context><output path=\"" + out + "\" layout=\"hierarchical\"/>",
				() -> ServiceRuns.written(prices, more));

		assertTrue(new File(out, "prices.tab").exists());
		assertTrue(new File(out, "2024/more.tab").exists());
		assertFalse(new File(out, "notes.txt").exists());
		List<Item> items = ServiceJobs.items(prices);
		assertEquals(2, items.size());
		assertEquals("AAA", items.get(0).get("cusip_string"));
		assertEquals("101.5", items.get(0).get("price_double"));
		assertEquals("CCC", ServiceJobs.items(more).get(0).get("cusip_string"));
	}

	/**
	 * The pipe and CSV fetchers (named Json and Xml) read their own delimiters; a flat layout
	 * puts every file in the output folder.
	 */
	@Test
	void pipeAndCsvFetchersReadTheirDelimiters() throws Exception {
		ftp.put("in/a.dat", "cusip|price\nAAA|101.5\n");
		// The price is a quoted CSV value; the reader strips the quotes before typing it as a
		// double.
		ftp.put("in/b.dat", "cusip,price\nBBB,\"99.5\"\n");
		File out = new File(dir, "out");
		String common = login(LoopbackFtpServer.PASSWORD) + "<queue>in</queue><output path=\"" + out + "\"/>";
		// Each run gets its own working folder, while both write into the same out folder.
		ServiceRuns.run(new File(dir, "pipe"), "", JsonFtpFetcher.class.getName(), common + "<context>a\\.dat</context>",
				() -> ServiceRuns.written(new File(out, "a.dat.xml")));
		ServiceRuns.run(new File(dir, "csv"), "", XmlFtpFetcher.class.getName(), common + "<context>b\\.dat</context>",
				() -> ServiceRuns.written(new File(out, "b.dat.xml")));

		assertEquals("101.5", ServiceJobs.items(new File(out, "a.dat.xml")).get(0).get("price_double"));
		assertEquals("99.5", ServiceJobs.items(new File(out, "b.dat.xml")).get(0).get("price_double"));
	}

	/**
	 * The binary fetcher only downloads, byte for byte; a file already there is not fetched
	 * again unless the job overwrites.
	 */
	@Test
	void binaryFetcherKeepsBytesAndDoesNotOverwrite() throws Exception {
		// The bytes include CR, LF, zero and 0xff, so any line-ending or text conversion would
		// change the file.
		byte[] data = { 0x00, '\r', '\n', (byte) 0xff, '\n', 'x', '\r' };
		ftp.put("bin/data.bin", data);
		File out = new File(dir, "out");
		String elements = login(LoopbackFtpServer.PASSWORD) + "<queue>bin</queue><context>.*\\.bin</context><output path=\""
				+ out + "\"/>";
		JobRunner runner = ServiceRuns.runOnce(dir, "", BinaryFtpFetcher.class.getName(), elements);
		assertFalse(runner.hasException(), () -> ExceptionUtils.getStackTrace(runner.getException()));
		assertArrayEquals(data, Files.readAllBytes(new File(out, "data.bin").toPath()));
		// The binary fetcher still writes an XML file for the download, but it holds no items.
		assertTrue(ServiceJobs.items(new File(out, "data.bin.xml")).isEmpty());

		// The remote file changes, but the local copy stays as it was until a run with overwrite.
		ftp.put("bin/data.bin", "changed");
		ServiceRuns.runOnce(dir, "", BinaryFtpFetcher.class.getName(), elements);
		assertArrayEquals(data, Files.readAllBytes(new File(out, "data.bin").toPath()));
		ServiceRuns.runOnce(dir, "overwrite=\"true\"", BinaryFtpFetcher.class.getName(), elements);
		assertEquals("changed", Files.readString(new File(out, "data.bin").toPath()));
	}

	/**
	 * A refused login is tried again as the job's retry policy says, then the run fails.
	 */
	@Test
	void refusedLoginIsRetriedThenReported() throws Exception {
		ftp.put("in/a.tab", "x\n1\n");
		// retries of 2 gives three login attempts, all refused.
		JobRunner runner = ServiceRuns.runOnce(dir, "", CsvFtpFetcher.class.getName(), login("wrong")
				+ "<retry retries=\"2\" delay=\"10\"/><queue>in</queue><context>.*</context><output path=\"" + dir
				+ "/out\"/>");

		assertEquals(3, ftp.failedLogins());
		assertTrue(runner.hasException());
		assertTrue(ExceptionUtils.indexOfThrowable(runner.getException(), FtpException.class) >= 0,
				() -> ExceptionUtils.getStackTrace(runner.getException()));
		// Nothing is downloaded, as the login never succeeds.
		assertFalse(new File(dir, "out/a.tab").exists());
	}
}
