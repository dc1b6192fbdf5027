package com.ixredor.common.exec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.maintenance.ScheduledMaintenanceMarker;
import com.ixredor.common.solr.SolrTestHost;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Start and stop of a Solr instance through its bin/solr script, which the test writes: it notes
 * each call, and whether the maintenance marker was there, in calls.txt.
 */
class StartStopTaskTest {

	@TempDir
	File solrHome;

	File marker;

	@BeforeEach
	void script() throws Exception {
		SolrTestHost.metricsDir();
		marker = ScheduledMaintenanceMarker.getInstance().getFile();
		marker.delete();
		writeScript("\n");
	}

	void writeScript(String lineEnd) throws Exception {
		File script = new File(solrHome, "bin/solr");
		script.getParentFile().mkdirs();
		String text = String.join(lineEnd, "#!/bin/sh",
				"if [ -f '" + marker + "' ]; then m=marker; else m=none; fi",
				"echo \"$1 $m\" >> '" + solrHome + "/calls.txt'",
				"if [ -f '" + solrHome + "/fail' ]; then exit 3; fi", "");
		Files.writeString(script.toPath(), text);
		script.setExecutable(true);
	}

	List<String> calls() throws Exception {
		return Files.readAllLines(new File(solrHome, "calls.txt").toPath());
	}

	/**
	 * A virtual instance is marked as in maintenance before it stops and unmarked once it has
	 * started again.
	 */
	@Test
	void stopAndStartAVirtualInstance() throws Exception {
		new StopTask(true, solrHome, false).execute();
		assertTrue(marker.exists());
		new StartTask(true, solrHome, false).execute();

		assertEquals(List.of("stop marker", "start marker"), calls());
		assertFalse(marker.exists());
	}

	/**
	 * A failed stop takes back the marker it set, and the failure reaches the caller; a marker
	 * that was there before stays.
	 */
	@Test
	void aFailedStopTakesBackOnlyItsOwnMarker() throws Exception {
		Files.writeString(new File(solrHome, "fail").toPath(), "");
		assertThrows(CommandException.class, () -> new StopTask(true, solrHome, false).execute());
		assertFalse(marker.exists());

		ScheduledMaintenanceMarker.getInstance().ensureExists();
		assertThrows(CommandException.class, () -> new StopTask(true, solrHome, false).execute());
		assertTrue(marker.exists());
	}

	/**
	 * A script with Windows line ends runs only when the task converts it.
	 */
	@Test
	void convertsAWindowsScript() throws Exception {
		writeScript("\r\n");
		assertThrows(CommandException.class, () -> new StartTask(false, solrHome, false).execute());
		new StartTask(false, solrHome, true).execute();

		assertEquals("start none", calls().get(calls().size() - 1));
	}
}
