/*
 * Checks that the service runs the plug-in model named in a ModelJob definition and fills its
 * templated argument from the job's parameter. It also checks that a model told to fail makes its
 * job fail. A jar with model JobEcho in package plug.job is built first. Two immediateOnce jobs
 * then run, and both the ModelJob and AbstractJobRunner loggers write into one captured log that
 * the asserts read.
 */
package com.ixredor.ingest.jobs.runner;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.models.PluginModels;
import com.ixredor.jobs.AbstractJobRunner;
import com.ixredor.jobs.JobExecutor;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelJobTest {

    @TempDir
    File dir;

    @Test
    void theServiceRunsTheModelOfAJobDefinitionAndAFailingModelFailsTheJob() throws Exception {
        // The jar path is given as each model's value attribute, so the model is loaded from it.
        File jar = PluginModels.jar(new File(dir, "echo.jar"), "plug.job", "JobEcho");
        String handler = ModelJob.class.getName();
        // m.echo's argument "hello {who}" should become "hello world" through parameter who=world;
        // m.fail passes an empty fail argument to make the model throw.
        Files.writeString(new File(dir, "jobs.xml").toPath(), "<jobs>"
            + "<job id='m.echo' handler='" + handler + "'><schedule type='immediateOnce'/><parameter name='who' value='world'/>"
            + "<model name='JobEcho' value='" + jar + "'><argument name='text'>hello {who}</argument></model></job>"
            + "<job id='m.fail' handler='" + handler + "'><schedule type='immediateOnce'/>"
            + "<model name='JobEcho' value='" + jar + "'><argument name='fail'/></model></job>"
            + "</jobs>");
        File properties = new File(dir, "jobcontrol.properties");
        Files.writeString(properties.toPath(), "jobs.file=jobs.xml\nservers.file=no-servers.xml\n");

        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        Logger modelJobLog = Logger.getLogger(ModelJob.class);
        // The old level is saved so the finally block can restore it and DEBUG does not carry over
        // to other tests.
        Level level = modelJobLog.getLevel();
        modelJobLog.setLevel(Level.DEBUG);
        modelJobLog.addAppender(appender);
        Logger.getLogger(AbstractJobRunner.class).addAppender(appender);
        JobExecutor service = JobExecutor.start(properties);
        try {
            // Waits up to 200 × 50 ms = 10 s until both jobs have logged that they are done; a
            // timeout is not failed here but shows up in the asserts.
            for (int i = 0; i < 200 && !(log.toString().contains("Done running job: m.echo")
                && log.toString().contains("Done running job: m.fail")); i++) {
                Thread.sleep(50);
            }
        } finally {
            service.stop();
            modelJobLog.removeAppender(appender);
            modelJobLog.setLevel(level);
            Logger.getLogger(AbstractJobRunner.class).removeAppender(appender);
        }
        // The templated text reached the model and was logged.
        assertTrue(log.toString().contains("hello world"), log.toString());
        assertTrue(log.toString().contains("Problem running job: m.fail"), log.toString());
        // The failure is reported both by the runner for the job and by ModelJob for the model.
        assertTrue(log.toString().contains("Problem running model: JobEcho"), log.toString());
    }
}
