/*
 * Stores server-down events for named servers in the main server from SolrTestHost, then runs
 * ServerDownMonitor against them and captures its log through an appender. Each test starts from a
 * cleared main server, with the monitor's state file and the maintenance marker deleted. Each run
 * uses its own folder under the temp folder. The counts show that a second run does not log again
 * what an earlier run logged.
 */
package com.ixredor.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.maintenance.ScheduledMaintenanceMarker;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.ServerState;
import com.ixredor.common.solr.SolrTestHost;
import com.ixredor.common.solr.command.optimize.downstate.ServerStateEvent;
import com.ixredor.ingest.ServiceRuns;
import com.ixredor.jobs.JobRunner;
import com.ixredor.propertystore.JobControlState;

import java.io.File;
import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The monitor reads the server-down events of the configured server (the first of servers.xml)
 * and logs each one once.
 */
class ServerDownMonitorTest {

	@TempDir
	File dir;

	ManagedSolrServer main;
	StringWriter log = new StringWriter();
	WriterAppender appender = new WriterAppender(new SimpleLayout(), log);

	@BeforeEach
	void servers() throws Exception {
		SolrTestHost.metricsDir();
		SolrTestHost.loadServers(dir);
		main = SolrTestHost.main();
		SolrTestHost.clear(main);
		// Removed so that no state from an earlier test is left in the shared JobControlState
		// folder.
		new File(JobControlState.getInstance().getDir(), "trovomon-state-down").delete();
		ScheduledMaintenanceMarker.getInstance().deleteFile();
		Logger.getLogger(ServerDownMonitor.class).addAppender(appender);
	}

	@AfterEach
	void detach() throws Exception {
		Logger.getLogger(ServerDownMonitor.class).removeAppender(appender);
		ScheduledMaintenanceMarker.getInstance().deleteFile();
	}

	void down(String server) throws Exception {
		MetricsSet set = new MetricsSet();
		// Each event is a DOWN error for the given server name, stored in the main server as a
		// one-element metrics set.
		set.add(new ServerStateEvent(server, ServerState.ErrorCategory.DOWN, new Exception("refused"), "ops"));
		SolrTestHost.store(main, set);
	}

	JobRunner run(String name) throws Exception {
		JobRunner runner = ServiceRuns.runOnce(new File(dir, name), "", ServerDownMonitor.class.getName(), "");
		assertFalse(runner.hasException());
		return runner;
	}

	@Test
	void reportsEachNewDownEventOnce() throws Exception {
		down("alpha");
		down("beta");
		// The first run keeps going until both down messages have been logged.
		ServiceRuns.run(new File(dir, "1"), "", ServerDownMonitor.class.getName(), "",
				() -> log.toString().contains("Server beta is down.") && log.toString().contains("Server alpha is down."));

		// A few milliseconds pass so the gamma event is stored after the first run's events.
		Thread.sleep(5);
		down("gamma");
		run("2");
		// Each server appears once across both runs, so the second run logged only gamma.
		assertEquals(1, count("Server alpha is down."));
		assertEquals(1, count("Server beta is down."));
		assertEquals(1, count("Server gamma is down."));
	}

	@Test
	void staysQuietDuringScheduledMaintenance() throws Exception {
		down("alpha");
		// While the marker exists, the run logs the maintenance message and no down message. After
		// the marker is deleted, the next run logs the same alpha event.
		ScheduledMaintenanceMarker.getInstance().ensureExists();
		run("1");
		assertFalse(log.toString().contains("is down."));
		assertTrue(log.toString().contains("down for maintenance"));

		ScheduledMaintenanceMarker.getInstance().deleteFile();
		run("2");
		assertEquals(1, count("Server alpha is down."));
	}

	int count(String text) {
		// Counts matches by splitting the log on the text with its dots escaped. The limit of -1
		// keeps trailing empty parts, so a match at the very end still counts: "a.b x a.b" splits
		// into 3 parts, giving 2.
		return log.toString().split(text.replace(".", "\\."), -1).length - 1;
	}
}
