/*
 * Stores three records dated long ago and one without a date straight into Solr, then runs the
 * index trimming model. A background run without -force is cancelled, a forced run whose keep is
 * longer than the records' age deletes nothing, and a confirmed 30-day run leaves only the new
 * record.
 */
package com.ixredor.common.models.trim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.models.ModelRunCanceledException;
import com.ixredor.common.models.RecordingCaller;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.SolrTestHost;
import com.ixredor.ingest.ProcessingException;
import com.ixredor.ingest.jobs.runner.ModelRunner;
import com.ixredor.jobs.Command;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Trimming old records from the real Solr (skipped without solr.url).
 */
class TrimIndexModelTest {

    @TempDir
    File dir;

    /** Stores items straight into Solr, three stored long ago and one now. */
    private static void storeOldAndNew() throws Exception {
        // The trim_int values 0 to 3 put all four records in the range that count queries. new3
        // has no timestamp field of its own, and the test counts on it surviving.
        String docs = "[{\"solrid_string\":\"old0\",\"trim_int\":0,\"timestamp\":\"2020-01-01T00:00:00Z\"},"
            + "{\"solrid_string\":\"old1\",\"trim_int\":1,\"timestamp\":\"2020-01-02T00:00:00Z\"},"
            + "{\"solrid_string\":\"old2\",\"trim_int\":2,\"timestamp\":\"2020-01-03T00:00:00Z\"},"
            + "{\"solrid_string\":\"new3\",\"trim_int\":3}]";
        // commit=true makes the records searchable before the counts; Proxy.NO_PROXY connects
        // directly, bypassing any configured proxy.
        HttpURLConnection c = (HttpURLConnection) new URL(SolrTestHost.mainUrl() + "/update?commit=true")
            .openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(docs.getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request, and checking for 200 stops the test here if the
        // insert failed.
        assertEquals(200, c.getResponseCode());
    }

    private static int count(ManagedSolrServer server) {
        // The range covers all four test records, and the cleared servers hold nothing else that
        // matches.
        return SolrTestHost.search(server, "trim:[0 TO 9]").size();
    }

    @Test
    void recordsOlderThanTheDaysToKeepAreDeletedOnceConfirmedOrForced() throws Exception {
        SolrTestHost.baseUrl();
        SolrTestHost.metricsDir();
        SolrTestHost.loadServers(dir);
        ManagedSolrServer main = SolrTestHost.main();
        SolrTestHost.clear(main, SolrTestHost.peer());
        storeOldAndNew();

        // a background run without -force has no one to confirm and deletes nothing
        ProcessingException background = assertThrows(ProcessingException.class,
            () -> new ModelRunner(new Command("TrimIndexModel")).runModel("-keepDays", "30"));
        assertTrue(background.getCause() instanceof ModelRunCanceledException);
        // Nothing was deleted.
        assertEquals(4, count(main));

        // keeping more days than the records are old keeps them all
        new ModelRunner(new Command("TrimIndexModel")).runModel("-keepDays", "9000", "-force");
        // 9000 days is about 24.6 years, longer than the records' age, so all four remain.
        assertEquals(4, count(main));

        RecordingCaller user = new RecordingCaller(true);
        // Run directly with a confirming caller, the model asks first and then deletes the three
        // old records, leaving one.
        new TrimIndexModel().run(user, null, null, null, "-keepDays", "30");
        assertTrue(user.prompts.get(0).startsWith("Are you sure you want to delete all but the most recent 30 days"));
        assertEquals(1, count(main));
    }
}
