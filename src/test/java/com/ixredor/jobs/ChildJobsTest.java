/*
 * Checks how next jobs defined under a parent are run by JobExecutor. One parent indexes a queued
 * file and has a synchronous and an asynchronous child; the other has an empty queue and both a
 * normal and an always-run child. RecordingJob counts each child's runs and keeps the
 * processedFiles parameter it was given. A latch in its HOLD map keeps the asynchronous child
 * running until the test releases it.
 */
package com.ixredor.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChildJobsTest {

    @TempDir
    File dir;

    static final String RECORDER = RecordingJob.class.getName();
    static final String FILE_JOB = "com.ixredor.ingest.StandardFileIndexJob";

    @Test
    void nextJobsRunAfterTheirParentWithItsProcessedFiles() throws Exception {
        File in = new File(dir, "in");
        File empty = new File(dir, "empty");
        File out = new File(dir, "out");
        in.mkdirs();
        empty.mkdirs();
        out.mkdirs();
        File prices = new File(in, "prices.txt");
        Files.writeString(prices.toPath(), "cusip|price\n912828XX1|99\n");
        File properties = JobExecutorTest.setUp(dir,
            "<job id='c.parent' handler='" + FILE_JOB + "'><queue>" + in + "</queue><output path='" + out + "'/>"
            + "<next id='c.sync'/><next id='c.async' async='true'/></job>\n"
            + "<job id='c.sync' handler='" + RECORDER + "'/>\n"
            + "<job id='c.async' handler='" + RECORDER + "'/>\n"
            + "<job id='c.idle' handler='" + FILE_JOB + "'><queue>" + empty + "</queue><output path='" + out + "'/>"
            + "<next id='c.normal'/><next id='c.always' alwaysRun='true'/></job>\n"
            + "<job id='c.normal' handler='" + RECORDER + "'/>\n"
            + "<job id='c.always' handler='" + RECORDER + "'/>\n");
        CountDownLatch release = new CountDownLatch(1);
        // The latch is registered before the service starts, so the asynchronous child's first run
        // already finds it and blocks until countDown.
        RecordingJob.HOLD.put("c.async", release);
        JobExecutor service = JobExecutor.start(properties);
        try {
            // The parent's run returns once its synchronous child is done, while the
            // asynchronous one still waits.
            service.startDependee("c.parent", null).get(20, TimeUnit.SECONDS);
            assertEquals(Boolean.TRUE, RecordingJob.FINISHED.get("c.sync"));
            // The processedFiles value must start with the queued file's path and a colon; only
            // that prefix is checked.
            assertTrue(RecordingJob.PROCESSED.get("c.sync").startsWith(prices.getPath() + ":"),
                RecordingJob.PROCESSED.get("c.sync"));
            assertNull(RecordingJob.FINISHED.get("c.async"));
            release.countDown();
            // await polls at most 200 times at 50 ms, about 10 seconds, and returns without
            // failing, so a timeout shows up as the failed assertion that follows.
            JobExecutorTest.await(() -> RecordingJob.FINISHED.containsKey("c.async"));
            assertEquals(RecordingJob.PROCESSED.get("c.sync"), RecordingJob.PROCESSED.get("c.async"));

            // A parent that finds nothing starts only its always-run children.
            service.startDependee("c.idle", null).get(20, TimeUnit.SECONDS);
            assertEquals(1, RecordingJob.runs("c.always"));
            // RecordingJob stores an empty string when the parameter was absent, so this checks
            // that the idle parent passed no processed files.
            assertEquals("", RecordingJob.PROCESSED.get("c.always"));
            assertEquals(0, RecordingJob.runs("c.normal"));
        } finally {
            // Stopped in finally so the service ends even when an assertion fails.
            service.stop();
        }
    }
}
