/*
 * Serves a two-line text page from a loopback site and runs RawPageHandler on it with a model
 * loaded from a generated jar. The handler saves the page under the intermediate folder, runs the
 * model on it and writes the result set as item XML under the output folder. The test checks that
 * the saved copy equals the page and that each line becomes an item, in page order.
 */
package com.ixredor.parse.raw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixredor.common.models.PluginModels;
import com.ixredor.common.sets.Item;
import com.ixredor.common.web.LoopbackWebSite;
import com.ixredor.ingest.ServiceRuns;
import com.ixredor.parse.ServiceJobs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RawPageHandlerTest {

    @TempDir
    File dir;

    @Test
    void theServiceSavesTheTextPageRunsTheJobsModelOnItAndWritesTheResultSetAsItemXml() throws Exception {
        // The jar is passed as the value of the job's model element named rawecho.
        File jar = PluginModels.jar(new File(dir, "echo.jar"), "plug.raw", "RawEcho");
        String page = "alpha\nbeta\n";
        try (LoopbackWebSite site = new LoopbackWebSite()) {
            site.handle("/feed/", exchange -> LoopbackWebSite.send(exchange, 200, Map.of("Content-Type", "text/plain"), page));
            // Both names come from the URL path /feed/lines.txt with slashes turned into
            // underscores and _null appended, ending in .md for the saved page and .xml for the
            // result.
            File raw = new File(dir, "raw/_feed_lines.txt_null.md");
            File xml = new File(dir, "out/_feed_lines.txt_null.xml");
            ServiceRuns.run(dir, "", RawPageHandler.class.getName(), "<source>" + site.url("/feed/lines.txt")
                + "</source><intermediate path=\"" + raw.getParent() + "\"/><output path=\"" + xml.getParent() + "\"/>"
                + "<model name=\"rawecho\" value=\"" + jar + "\"/>", () -> ServiceRuns.written(xml));

            // The saved copy must keep the final newline, because the comparison is exact.
            assertEquals(page, Files.readString(raw.toPath()));
            List<Item> items = ServiceJobs.items(xml);
            assertEquals(2, items.size());
            assertEquals("alpha", items.get(0).get("line_string"));
            assertEquals("beta", items.get(1).get("line_string"));
        }
    }
}
