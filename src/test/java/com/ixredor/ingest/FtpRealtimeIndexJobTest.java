package com.ixredor.ingest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ixredor.bondticker.BondTickerFtpFileName;
import com.ixredor.common.ftp.LoopbackFtpServer;
import com.ixredor.common.sets.Item;
import com.ixredor.common.solr.SolrTestHost;
import com.ixredor.parse.ServiceJobs;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The real-time jobs read the one matching remote file from the line the last run stopped at
 * (stored per host and file under ~/.metrics/jobcontrol-state).
 */
class FtpRealtimeIndexJobTest {

	@TempDir
	File dir;

	/**
	 * Created fresh in start and closed in stop, so no server outlives its test.
	 */
	LoopbackFtpServer ftp;
	File out;

	@BeforeEach
	void start() throws Exception {
		// Sets up the metrics folder in which the stored line positions are kept.
		SolrTestHost.metricsDir();
		ftp = new LoopbackFtpServer(new File(dir, "ftp"));
		out = new File(dir, "out");
	}

	@AfterEach
	void stop() {
		ftp.close();
	}

	String elements(String regex) {
		return "<host>127.0.0.1</host><option name=\"port\" value=\"" + ftp.getPort() + "\"/><username>"
				+ LoopbackFtpServer.USER + "</username><password>" + LoopbackFtpServer.PASSWORD
				+ "</password><queue>ticks</queue><context>" + regex + "</context><output path=\"" + out + "\"/>";
	}

	/**
	 * Lists each item's cusip_string in item order.
	 */
	static List<String> cusips(File xml) throws Exception {
		return ServiceJobs.items(xml).stream().map(i -> (String) i.get("cusip_string")).collect(Collectors.toList());
	}

	@Test
	void secondRunAddsOnlyTheNewRows() throws Exception {
		String rows = "cusip,price\nAAA,101\nBBB,99\n";
		// The port in the name gives each server its own file name, so the stored place, kept per
		// host and file, starts from the beginning.
		ftp.put("ticks/ticks-" + ftp.getPort() + ".csv", rows);
		File xml = new File(out, "ticks-" + ftp.getPort() + ".csv.xml");
		ServiceRuns.run(new File(dir, "1"), "", FtpRealtimeIndexJob.class.getName(), elements("ticks-.*\\.csv"),
				() -> ServiceRuns.written(xml));
		// The header row yields no item, so the two data rows give AAA and BBB.
		assertEquals(List.of("AAA", "BBB"), cusips(xml));

		ftp.put("ticks/ticks-" + ftp.getPort() + ".csv", rows + "CCC,100\n");
		// Deleting the first run's XML makes written() wait for the second run's file instead of
		// returning true at once.
		xml.delete();
		ServiceRuns.run(new File(dir, "2"), "", FtpRealtimeIndexJob.class.getName(), elements("ticks-.*\\.csv"),
				() -> ServiceRuns.written(xml));
		// Only CCC, because the second run resumed after the two rows already read.
		assertEquals(List.of("CCC"), cusips(xml));
		// Every FTP login opened by the two runs has been closed.
		assertEquals(0, ftp.openLogins());
	}

	/**
	 * Bond ticker files get a new name (its time digits) as they grow; the stored line is kept
	 * under the day's name.
	 */
	@Test
	void bondTickerKeepsItsPlaceAcrossTimeStampedNames() throws Exception {
		// Builds the day part from the port, e.g. port 2121 gives "mabondticker-20002121"; four
		// time digits are added after it.
		String day = "mabondticker-2" + String.format("%07d", ftp.getPort());
		ftp.put("ticks/" + day + "0712.csv", "cusip,price\nAAA,101\n");
		ServiceRuns.runOnce(new File(dir, "1"), "", BondTickerFtpFileName.class.getName(), elements("mabondticker-.*"));
		assertEquals(List.of("AAA"), cusips(new File(out, day + "0712.csv.xml")));

		// Deleting the earlier file straight from the server's folder leaves only the 0930 file
		// matching the context.
		new File(dir, "ftp/ticks/" + day + "0712.csv").delete();
		ftp.put("ticks/" + day + "0930.csv", "cusip,price\nAAA,101\nBBB,99\n");
		ServiceRuns.runOnce(new File(dir, "2"), "", BondTickerFtpFileName.class.getName(), elements("mabondticker-.*"));
		// Only BBB, since the place stored under the day's name skipped the AAA row already read.
		assertEquals(List.of("BBB"), cusips(new File(out, day + "0930.csv.xml")));
	}

	@Test
	void twoMatchingFilesReadNothing() throws Exception {
		ftp.put("ticks/a.csv", "cusip\nAAA\n");
		ftp.put("ticks/b.csv", "cusip\nBBB\n");
		// The context ".*\.csv" matches both files, so neither file is read.
		ServiceRuns.runOnce(dir, "", FtpRealtimeIndexJob.class.getName(), elements(".*\\.csv"));
		assertFalse(new File(out, "a.csv.xml").exists());
		assertFalse(new File(out, "b.csv.xml").exists());
	}
}
