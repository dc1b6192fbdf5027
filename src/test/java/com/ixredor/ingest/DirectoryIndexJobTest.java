/*
 * Starts the whole job service from a properties file naming two jobs. The convert job polls the
 * in folder every 200 ms for .txt files, writes item XML into the xml folder and names index as
 * its next job. The index job sends .xml files from that folder to the Solr server given by
 * serverUrl. The test drops one pipe-delimited file and polls Solr until both rows can be found.
 */
package com.ixredor.ingest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixredor.common.solr.SolrTestHost;
import com.ixredor.jobs.JobExecutor;

class DirectoryIndexJobTest {

    @TempDir
    File dir;

    @Test
    void rowsOfAFileDroppedIntoTheQueueBecomeSearchableItems() throws Exception {
        String solr = SolrTestHost.mainUrl();
        SolrTestHost.metricsDir();
        File in = new File(dir, "in");
        File xml = new File(dir, "xml");
        in.mkdirs();
        xml.mkdirs();
        File properties = new File(dir, "jobcontrol.properties");
        Files.writeString(properties.toPath(), "jobs.file=jobs.xml\nservers.file=none.xml\n");
        Files.writeString(new File(dir, "jobs.xml").toPath(), "<jobs>\n"
            + "<job id='convert' handler='com.ixredor.ingest.StandardFileIndexJob'>"
            + "<schedule type='fixedDelay' delay='200' unit='MILLISECONDS'/><queue>" + in + "</queue>"
            + "<token>.txt</token><output path='" + xml + "'/><next id='index'/></job>\n"
            + "<job id='index' handler='com.ixredor.ingest.DirectoryIndexJob'><queue>" + xml + "</queue>"
            + "<token>.xml</token><parameter name='serverUrl' value='" + solr + "'/></job>\n"
            + "</jobs>\n");
        JobExecutor service = JobExecutor.start(properties);
        // The time-based prefix keeps rows from other runs against the same Solr out of the count;
        // both rows share it, and the query matches it with a wildcard.
        String cusip = "C1" + System.currentTimeMillis();
        String found = "";
        try {
            // Waits before writing the file, so it arrives in the queue of a service that is
            // already running.
            Thread.sleep(300);
            Files.writeString(new File(in, "bonds.txt").toPath(),
                "cusip|issuer|price\n" + cusip + "1|ACME|99\n" + cusip + "2|BETA|101.5\n");
            // Polls every 100 ms up to 100 times, about ten seconds, and stops as soon as Solr
            // reports two hits.
            for (int i = 0; i < 100 && !found.contains("\"numFound\":2"); i++) {
                Thread.sleep(100);
                found = SolrTestHost.get(solr + "/select?q=cusip_string:" + cusip + "*&wt=json");
            }
        } finally {
            // The service is stopped even when polling throws, so it does not keep running after
            // the test.
            service.stop();
        }
        assertTrue(found.contains("\"numFound\":2"), found);
        // Spaces are removed because Solr's JSON output may put a space after each colon.
        assertTrue(found.replace(" ", "").contains("\"issuer_string\":\"ACME\""), found);
        // 101.5 comes back as a JSON number, with no quotes around it.
        assertTrue(found.replace(" ", "").contains("\"price_double\":101.5"), found);
    }
}
