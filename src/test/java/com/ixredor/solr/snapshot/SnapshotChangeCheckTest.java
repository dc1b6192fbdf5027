/*
 * Starts the test Solr servers and stores two snapshot documents. It then runs a once-scheduled
 * SnapshotChangeCheck job whose trigger queries feed:snapshot and whose next job, Next, counts its
 * runs. The check is rerun with the same trigger name while the documents change, and Next's count
 * shows which runs saw a change.
 */
package com.ixredor.solr.snapshot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.SolrTestHost;
import com.ixredor.ingest.ServiceRuns;
import com.ixredor.jobs.BroadcastingJobRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The check runs its trigger's query on the real Solr and starts its next job only when the count
 * or the newest timestamp differs from the snapshot it stored last.
 */
class SnapshotChangeCheckTest {

	@TempDir
	File dir;

	ManagedSolrServer main;

	/** The next job of the check: counts its runs. */
	public static class Next extends BroadcastingJobRunner {
		/**
		 * The counter is static because the job code creates Next by class name; servers resets it
		 * to 0 before each test.
		 */
		static final AtomicInteger RUNS = new AtomicInteger();

		@Override
		protected boolean processFiles() {
			RUNS.incrementAndGet();
			return true;
		}
	}

	@BeforeEach
	void servers() throws Exception {
		SolrTestHost.metricsDir();
		SolrTestHost.loadServers(dir);
		main = SolrTestHost.main();
		SolrTestHost.clear(main);
		// The baseline holds two documents, AAA and BBB.
		store("AAA", "BBB");
		Next.RUNS.set(0);
	}

	void store(String... cusips) throws Exception {
		MetricsSet set = new MetricsSet();
		for (String cusip : cusips) {
			Item item = new Item();
			item.putString("feed", "snapshot");
			item.putString("cusip", cusip);
			set.add(item);
		}
		SolrTestHost.store(main, set);
	}

	String jobs(String name) {
		return "<job id=\"check\" handler=\"" + SnapshotChangeCheck.class.getName() + "\"><schedule type=\"once\"/>"
				+ "<trigger name=\"" + name + "\"><server url=\"" + SolrTestHost.mainUrl() + "\"/>"
				+ "<search key=\"feed:snapshot\"/></trigger><next id=\"next\"/></job>"
				+ "<job id=\"next\" handler=\"" + Next.class.getName() + "\"/>";
	}

	@Test
	void startsItsNextJobOnlyWhenTheDataChanged() throws Exception {
		// A trigger name made fresh from nanoTime means no snapshot stored by an earlier test run
		// exists under it, so the first check sees a change.
		String name = "snapshot-" + System.nanoTime();
		ServiceRuns.runJobs(dir, jobs(name), () -> Next.RUNS.get() == 1);

		// Each later run gets its own folder under dir but uses the same trigger name, so it
		// compares against the snapshot stored before. With no data change, Next stays at 1.
		ServiceRuns.runOnce(new File(dir, "2"), jobs(name));
		assertEquals(1, Next.RUNS.get());

		// Adding CCC raises the count from 2 to 3, so Next runs a second time.
		store("CCC");
		ServiceRuns.runOnce(new File(dir, "3"), jobs(name));
		assertEquals(2, Next.RUNS.get());

		// Same count, newer item.
		SolrTestHost.clear(main);
		// The short sleep places the new documents' timestamps after the old ones. With the count
		// back at 3, only the newest timestamp differs.
		Thread.sleep(5);
		store("AAA", "BBB", "DDD");
		ServiceRuns.runOnce(new File(dir, "4"), jobs(name));
		assertEquals(3, Next.RUNS.get());
	}
}
