/*
 * Starts JobExecutor from a jobcontrol.properties that names a jobs.xml of RecordingJob
 * definitions with different schedules, then checks run counts as time passes. Log output from the
 * executor and the definitions reader goes to a StringWriter. That lets the test check the
 * messages for a job with no handler, a class that is not found and a class that is not a
 * JobRunner. ChildJobsTest shares setUp and await.
 */
package com.ixredor.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JobExecutorTest {

    @TempDir
    File dir;

    static final String RECORDER = RecordingJob.class.getName();

    /** Writes jobcontrol.properties and the given job definitions beside it; returns the properties file. */
    static File setUp(File dir, String jobs) throws Exception {
        // The properties point at jobs.xml, at a servers file that is never written, and at a
        // headless client folder named client, which the executor reports as dir/client.
        Files.writeString(new File(dir, "jobs.xml").toPath(), "<jobs>\n" + jobs + "</jobs>\n");
        File properties = new File(dir, "jobcontrol.properties");
        Files.writeString(properties.toPath(), "jobs.file=jobs.xml\nservers.file=no-servers.xml\nheadless.client.dir=client\n");
        return properties;
    }

    /**
     * Polls the condition every 50 ms, at most 200 times (about 10 seconds), and returns silently
     * on timeout. Callers assert the condition afterwards, so a timeout shows as a failed
     * assertion.
     */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    void runsJobsOnTheirSchedulesSkipsPausedOnesAndReportsBadHandlers() throws Exception {
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        // The appender is attached to both loggers before the service starts, so messages logged
        // while definitions are read are captured. It is removed again in finally.
        Logger.getLogger(JobExecutor.class).addAppender(appender);
        Logger.getLogger(JobDefinitionsReader.class).addAppender(appender);
        // s.every runs every 100 ms, s.once once with no delay and s.later once after 1000 ms.
        // s.paused is paused and s.child has no schedule. The last three definitions are faulty
        // and must be logged, not run.
        File properties = setUp(dir,
            "<job id='s.every' handler='" + RECORDER + "'><schedule type='fixedRate' period='100' unit='MILLISECONDS'/></job>\n"
            + "<job id='s.once' handler='" + RECORDER + "'><schedule type='once' delay='0'/></job>\n"
            + "<job id='s.later' handler='" + RECORDER + "'><schedule type='once' delay='1000' unit='MILLISECONDS'/></job>\n"
            + "<job id='s.paused' handler='" + RECORDER + "' paused='true'><schedule type='immediateOnce'/></job>\n"
            + "<job id='s.child' handler='" + RECORDER + "'/>\n"
            + "<job id='s.nohandler'><schedule type='immediateOnce'/></job>\n"
            + "<job id='s.missing' handler='com.ixredor.NoSuchJob'><schedule type='immediateOnce'/></job>\n"
            + "<job id='s.string' handler='java.lang.String'><schedule type='immediateOnce'/></job>\n");
        JobExecutor service = JobExecutor.start(properties);
        try {
            // Three runs of s.every take about 200 to 300 ms, well before s.later's 1000 ms delay,
            // which is why s.later is expected to have no run yet.
            await(() -> RecordingJob.runs("s.every") >= 3);
            assertTrue(RecordingJob.runs("s.every") >= 3);
            assertEquals(1, RecordingJob.runs("s.once"));
            assertEquals(0, RecordingJob.runs("s.later"));
            assertEquals(0, RecordingJob.runs("s.paused"));
            assertEquals(0, RecordingJob.runs("s.child"));
            assertEquals(new File(dir, "client"), service.getHeadlessClientDir());
            await(() -> RecordingJob.runs("s.later") == 1);
            assertEquals(1, RecordingJob.runs("s.later"));
        } finally {
            service.stop();
            Logger.getLogger(JobExecutor.class).removeAppender(appender);
            Logger.getLogger(JobDefinitionsReader.class).removeAppender(appender);
        }
        // The log is checked after stop, once the service has finished.
        assertTrue(log.toString().contains("missing handler (job s.nohandler)"), log.toString());
        assertTrue(log.toString().contains("com.ixredor.NoSuchJob not found (job s.missing)"), log.toString());
        assertTrue(log.toString().contains("java.lang.String is not a JobRunner (job s.string)"), log.toString());
    }
}
