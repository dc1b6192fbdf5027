/*
 * Checks how ModelSearchTask handles a typed query. A first word that names a loaded model runs
 * that model without asking. A field:value query is searched in Solr without asking. Any other
 * text is searched only after the caller confirms. A failing model is reported as an exception
 * alert. Each test runs execute on a RecordingCaller and then checks the alerts, prompts, payloads
 * and command history it recorded. All tests share the static temp directory and the plugin
 * environment, which plugins builds once.
 */
package com.ixredor.common.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.broadcast.EventBroadcaster.AlertType;
import com.ixredor.common.models.PluginModels;
import com.ixredor.common.models.RecordingCaller;
import com.ixredor.common.models.Result;
import com.ixredor.common.models.plugins.ModelPluginByLocation;
import com.ixredor.common.models.plugins.ModelPluginCoreModels;
import com.ixredor.common.models.plugins.ModelPluginEnvironment;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.SolrTestHost;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelSearchTaskTest {

    /**
     * Static, so one directory serves every test: it holds the generated plugin jar and the Solr
     * server files that loadServers reads.
     */
    @TempDir
    static File dir;

    static ModelPluginEnvironment environment;

    @BeforeAll
    static void plugins() throws Exception {
        // Core models come from the test class loader. The second source is a jar that
        // PluginModels.jar writes into the temp directory for plug.task and TaskEcho, which is the
        // model the tests call by name.
        environment = new ModelPluginEnvironment(new ModelPluginCoreModels(ModelSearchTaskTest.class.getClassLoader()),
            new ModelPluginByLocation(PluginModels.jar(new File(dir, "echo.jar"), "plug.task", "TaskEcho").getPath()));
    }

    @Test
    void aQueryWhoseFirstWordNamesAModelRunsItAndTheCallerHearsTheResult() {
        // Built with true, whereas the declining caller in the next test uses false, and that
        // caller gets OPERATION_CANCELED.
        RecordingCaller caller = new RecordingCaller(true);
        // The model is named in lowercase here, yet the history below records TaskEcho, so the
        // name is looked up without regard to case.
        new ModelSearchTask("taskecho -text \"hi there\"", 10, null, caller, environment, true).execute();

        assertEquals(AlertType.OPERATION_INITIATED, caller.alerts.get(0));
        // Success must be broadcast before the result itself, so the index of OPERATION_SUCCESSFUL
        // has to be the lower one.
        assertTrue(caller.alerts.indexOf(AlertType.OPERATION_SUCCESSFUL) < caller.alerts.indexOf(AlertType.NEW_RESULT));
        Result result = (Result) caller.payloadOf(AlertType.NEW_RESULT);
        assertEquals("hi there", result.getSet().get(0).getString("text"));
        // The history keeps the model's own spelling and the arguments exactly as typed, quotes
        // included.
        assertEquals("TaskEcho -text \"hi there\"", caller.getCommandHistory().get(0));
        // A query that names a model never reaches the confirmation prompt.
        assertTrue(caller.prompts.isEmpty());
    }

    @Test
    void anyOtherQueryRunsTheSearchModelOnceTheUserConfirms() {
        RecordingCaller declining = new RecordingCaller(false);
        new ModelSearchTask("red \"apples\"", 5, null, declining, environment).execute();

        // The prompt quotes the whole query unchanged, inner quotes included.
        assertEquals("Search the index for: red \"apples\"?", declining.prompts.get(0));
        assertTrue(declining.alerts.contains(AlertType.OPERATION_CANCELED));
        assertFalse(declining.alerts.contains(AlertType.NEW_RESULT));
    }

    @Test
    void aSolrStyleQueryIsSearchedWithoutAskingAndTheCallerHearsTheItemsFound() throws Exception {
        // Solr setup shared with other tests: base URL, metrics directory, then the servers read
        // from the temp directory.
        SolrTestHost.baseUrl();
        SolrTestHost.metricsDir();
        SolrTestHost.loadServers(dir);
        // Emptying main and peer first means only the three items stored below can match.
        SolrTestHost.clear(SolrTestHost.main(), SolrTestHost.peer());
        MetricsSet set = new MetricsSet();
        // Two red items and one green one, so color:red must find exactly 2.
        for (String color : new String[] { "red", "red", "green" }) {
            Item item = new Item();
            item.putString("color", color);
            set.add(item);
        }
        SolrTestHost.store(SolrTestHost.main(), set);

        RecordingCaller caller = new RecordingCaller(false);
        new ModelSearchTask("color:red", 10, null, caller, environment).execute();

        // The caller was built to decline, yet no prompt is raised, so a field:value query skips
        // confirmation.
        assertTrue(caller.prompts.isEmpty());
        Result result = (Result) caller.payloadOf(AlertType.NEW_RESULT);
        assertEquals(2, result.getSet().size());
        // The second item found is also red, so the green item is not in the result.
        assertEquals("red", result.getSet().get(1).getString("color"));
        // The history entry is rewritten as a Search command with the query as its terms; only its
        // start is checked.
        assertTrue(caller.getCommandHistory().get(0).startsWith("Search -terms \"color:red\""));
    }

    @Test
    void aFailingModelIsBroadcastAsAnException() {
        RecordingCaller caller = new RecordingCaller(true);
        // Uses the four-argument constructor; the -fail argument makes TaskEcho end with an
        // IllegalStateException.
        new ModelSearchTask("TaskEcho -fail", null, caller, environment).execute();

        assertTrue(caller.payloadOf(AlertType.EXCEPTION) instanceof IllegalStateException);
        assertFalse(caller.alerts.contains(AlertType.NEW_RESULT));
        assertTrue(caller.prompts.isEmpty());
    }

    @Test
    void aSearchWhoseTermsPromptIsAnsweredWithNothingIsReportedOnce() throws Exception {
        SolrTestHost.baseUrl();
        SolrTestHost.metricsDir();
        SolrTestHost.loadServers(dir);
        // Answers every setting request with null while still recording the prompt, so the task
        // gets no terms.
        RecordingCaller caller = new RecordingCaller(true) {
            @Override
            public String requestSetting(String prompt) {
                prompts.add(prompt);
                return null;
            }
        };
        // Fails the test after 30 seconds instead of hanging if the task keeps asking or waits
        // forever for terms.
        assertTimeoutPreemptively(Duration.ofSeconds(30),
            () -> new ModelSearchTask("search", 10, null, caller, environment, true).execute());

        // The terms prompt is raised exactly once, so a null answer is not asked again.
        assertEquals(List.of("terms"), caller.prompts);
        // Exactly one EXCEPTION alert is expected; on failure the message lists every recorded
        // alert.
        assertEquals(1, Collections.frequency(caller.alerts, AlertType.EXCEPTION), caller.alerts.toString());
    }
}
