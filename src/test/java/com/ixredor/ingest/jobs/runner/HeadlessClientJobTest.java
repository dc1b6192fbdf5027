/*
 * Runs the headless client as a separate Java process, started through the Equinox launcher jar in
 * the client folder, against a Solr index seeded with three apple items and one pear item. Two
 * tests start the client by hand with command-line options and check the file it writes. The third
 * has the job-control service run three HeadlessClientJob definitions. It then checks from the
 * captured log that the model job succeeds while the unknown-model and late jobs fail. The folder,
 * client path and index are set up once and shared by all tests.
 */
package com.ixredor.ingest.jobs.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.SolrTestHost;
import com.ixredor.jobs.AbstractJobRunner;
import com.ixredor.jobs.JobExecutor;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The headless client in real Equinox, in the client folder the build lays out (headless.client.dir),
 * against the real Solr (skipped without solr.url).
 */
class HeadlessClientJobTest {

    @TempDir
    static File dir;

    static File client;
    static File home;

    @BeforeAll
    static void clientAndIndex() throws Exception {
        SolrTestHost.baseUrl();
        File metrics = SolrTestHost.metricsDir();
        // The client gets this folder as its user.home, so its ~/.metrics is the same metrics
        // folder the tests set up.
        home = metrics.getParentFile();
        SolrTestHost.loadServers(metrics);
        // Both indexes are cleared so the counts asserted below depend only on the items stored
        // here.
        SolrTestHost.clear(SolrTestHost.main(), SolrTestHost.peer());
        MetricsSet set = new MetricsSet();
        // Three apples and one pear: a -max 2 apple search must find exactly two apples and no
        // pear, and the pear job must find one row.
        for (String fruit : new String[] { "apple", "apple", "apple", "pear" }) {
            Item item = new Item();
            item.putString("fruit", fruit);
            set.add(item);
        }
        SolrTestHost.store(SolrTestHost.main(), set);
        // Read from the headless.client.dir system property; new File(null) throws if it is not
        // set.
        client = new File(System.getProperty("headless.client.dir"));
    }

    /** Starts the client by hand in its folder, as its README says; returns its exit code. */
    private static int runByHand(String... args) throws Exception {
        // The first plugins entry named like the Equinox launcher is run with -jar; list() returns
        // null if plugins is not a folder, and [0] throws if no launcher is there.
        List<String> command = new java.util.ArrayList<String>(List.of("java", "-Duser.home=" + home,
            "-jar", "plugins/" + new File(client, "plugins").list(
                (folder, name) -> name.startsWith("org.eclipse.equinox.launcher_"))[0]));
        command.addAll(List.of(args));
        // The client folder is the working directory, so the relative plugins path resolves;
        // inheritIO shows the client's output with the test's.
        Process process = new ProcessBuilder(command).directory(client).inheritIO().start();
        // Waits for the process with no time limit and returns its exit code.
        return process.waitFor();
    }

    @Test
    void aModelCommandRunByHandWritesTheModelsResult() throws Exception {
        File out = new File(dir, "apples.csv");
        assertEquals(0, runByHand("-model", "search -terms \"fruit:apple\"", "-outputfile", out.getPath()));
        List<String> lines = Files.readAllLines(out.toPath());
        assertEquals(4, lines.size(), lines.toString());
        assertTrue(lines.get(3).contains("apple"));
    }

    @Test
    void aSearchWithAMaximumWritesTheItemsFound() throws Exception {
        File out = new File(dir, "found.xml");
        assertEquals(0, runByHand("-search", "fruit:apple", "-max", "2", "-outputfile", out.getPath()));
        String xml = Files.readString(out.toPath());
        // Splitting with limit -1 keeps a trailing empty piece, so pieces minus one counts every
        // "apple", e.g. "x apple y apple" gives 3 pieces, hence 2.
        assertEquals(2, xml.split("apple", -1).length - 1, xml);
        assertFalse(xml.contains("pear"));
    }

    @Test
    void theServiceStartsTheClientForAJobAndAFailingOrLateClientFailsTheJob() throws Exception {
        File jobs = new File(dir, "service");
        jobs.mkdirs();
        File out = new File(dir, "job.csv");
        String handler = HeadlessClientJob.class.getName();
        // extraArguments hands each started client the same user.home as the hand-run tests.
        String extra = "<extraArguments>-Duser.home=" + home + "</extraArguments>";
        // Three immediateOnce jobs: h.model searches for pear and writes to the label path,
        // h.unknown names a model that does not exist, and h.late sets a deadline on an apple
        // search.
        Files.writeString(new File(jobs, "jobs.xml").toPath(), "<jobs>"
            + "<job id='h.model' handler='" + handler + "'><schedule type='immediateOnce'/>" + extra
            + "<model name='search'><argument name='terms'>fruit:pear</argument></model><label>" + out + "</label></job>"
            + "<job id='h.unknown' handler='" + handler + "'><schedule type='immediateOnce'/>" + extra
            + "<model name='NoSuchModel'/></job>"
            + "<job id='h.late' handler='" + handler + "' deadline='300'><schedule type='immediateOnce'/>" + extra
            + "<search key='fruit:apple'/></job>"
            + "</jobs>");
        File properties = new File(jobs, "jobcontrol.properties");
        // headless.client.dir tells the service where the client folder is.
        Files.writeString(properties.toPath(), "jobs.file=jobs.xml\nheadless.client.dir=" + client + "\n");

        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        Logger.getLogger(AbstractJobRunner.class).addAppender(appender);
        JobExecutor service = JobExecutor.start(properties);
        try {
            // Waits up to 1200 × 100 ms = 120 s for three "Done running job" entries (pieces =
            // entries + 1, so fewer than 4 pieces means fewer than three); unlike ServiceRuns it
            // does not fail on timeout, leaving that to the asserts.
            for (int i = 0; i < 1200 && log.toString().split("Done running job", -1).length < 4; i++) {
                Thread.sleep(100);
            }
        } finally {
            // Stopping and detaching in finally keeps the appender from collecting log lines of
            // later tests.
            service.stop();
            Logger.getLogger(AbstractJobRunner.class).removeAppender(appender);
        }
        List<String> lines = Files.readAllLines(out.toPath());
        // Two lines, the second holding the single pear item.
        assertEquals(2, lines.size(), lines.toString());
        assertTrue(lines.get(1).contains("pear"));
        // The full log is the failure message, so a wrong outcome shows the jobs' own report.
        assertFalse(log.toString().contains("Problem running job: h.model"), log.toString());
        assertTrue(log.toString().contains("Problem running job: h.unknown"), log.toString());
        assertTrue(log.toString().contains("Problem running job: h.late"), log.toString());
    }
}
