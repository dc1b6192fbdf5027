/*
 * Calls ModelRunner directly, without the service, on job definitions read once for the class. The
 * first definition is an echo model from a jar built for the test, and the second names a model
 * that jar lacks. The tests cover arguments templated from the job's parameters, arguments given
 * in code and a Result passed as input. They also cover the ProcessingException messages and
 * causes for a failing model, an unknown model and a null command.
 */
package com.ixredor.ingest.jobs.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.models.PluginModels;
import com.ixredor.common.models.Result;
import com.ixredor.common.solr.SolrTestHost;
import com.ixredor.ingest.ProcessingException;
import com.ixredor.jobs.Command;
import com.ixredor.jobs.Job2;
import com.ixredor.jobs.JobDefinitionsReader;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelRunnerTest {

    @TempDir
    static File dir;

    /**
     * Read once in readJobs and shared: index 0 is m.echo, index 1 is m.unknown.
     */
    static List<Job2> jobs;

    @BeforeAll
    static void readJobs() throws Exception {
        // an unknown model is hunted for in the plug-ins folder of the metrics folder
        SolrTestHost.metricsDir();
        // The model class is RunnerEcho in plug.runner; the definition names it in lower case, and
        // the first test shows it still resolves to plug.runner.RunnerEcho.
        File jar = PluginModels.jar(new File(dir, "echo.jar"), "plug.runner", "RunnerEcho");
        File definitions = new File(dir, "jobs.xml");
        // No schedule elements are needed, since no service runs these jobs.
        Files.writeString(definitions.toPath(), "<jobs>"
            + "<job id='m.echo' handler='" + ModelJob.class.getName() + "'><parameter name='who' value='world'/>"
            + "<model name='runnerecho' value='" + jar + "'><argument name='text'>hello {who}</argument></model></job>"
            + "<job id='m.unknown' handler='" + ModelJob.class.getName() + "'>"
            + "<model name='NoSuchModel' value='" + jar + "'/></job>"
            + "</jobs>");
        jobs = new JobDefinitionsReader().read(definitions);
    }

    @Test
    void runsTheModelOfAJobWithItsTemplatedArgumentsAndFromItsCommand() throws Exception {
        Job2 job = jobs.get(0);
        // buildArgs fills "hello {who}" from the job's parameters, giving "hello world"; the null
        // first argument means no input result.
        Result result = new ModelRunner(job).runModel(null, job.getMonitor().buildArgs(job.getParameters(), false));
        assertEquals(1, result.getSet().size());
        assertEquals("hello world", result.getSet().get(0).getString("text"));
        assertEquals("plug.runner.RunnerEcho", result.getSet().get(0).getString("model"));

        Command command = job.getMonitor();
        // The Command constructor with an explicit "-text" pair bypasses the definition's
        // templated argument.
        result = new ModelRunner(command).runModel("-text", "from code");
        assertEquals("from code", result.getSet().get(0).getString("text"));
    }

    @Test
    void theModelRunsOnTheInputResultItIsGiven() throws Exception {
        Result input = new Result();
        input.setAddendum("first line\nsecond line");
        // The echo model makes one item per line of the input's addendum, so two lines give two
        // items.
        Result result = new ModelRunner(jobs.get(0)).runModel(input, "-addendum");
        assertEquals(2, result.getSet().size());
        assertEquals("second line", result.getSet().get(1).getString("line"));
    }

    @Test
    void aFailingMissingOrUnknownModelGivesAProcessingException() throws Exception {
        ProcessingException failed = assertThrows(ProcessingException.class,
            () -> new ModelRunner(jobs.get(0)).runModel("-fail"));
        // A model that throws is wrapped, keeping the model's IllegalStateException as the cause.
        assertEquals("Running the model failed.", failed.getMessage());
        assertTrue(failed.getCause() instanceof IllegalStateException);

        ProcessingException unknown = assertThrows(ProcessingException.class,
            () -> new ModelRunner(jobs.get(1)).runModel());
        assertEquals("Could not find model in plugin.", unknown.getMessage());

        // A null command is rejected by the constructor itself, before any model runs.
        assertThrows(ProcessingException.class, () -> new ModelRunner((Command) null));
    }
}
