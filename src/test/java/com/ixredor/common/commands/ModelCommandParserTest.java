/*
 * Checks how the model command parser finds a model class by name across plugins. The plugins are
 * core models on the test's class path, a plugin jar, a plugin folder with its own classes and a
 * jar in a subfolder, and a jar passed to one call only. They are built once into a shared
 * temporary folder before all tests and combined into one environment. Names are matched without
 * regard to case, and the rest of the command becomes the model's arguments. A name that matches
 * no usable model throws ModelNotFoundException.
 */
package com.ixredor.common.commands;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.models.ModelNotFoundException;
import com.ixredor.common.models.PluginModels;
import com.ixredor.common.models.plugins.ModelPlugin;
import com.ixredor.common.models.plugins.ModelPluginByLocation;
import com.ixredor.common.models.plugins.ModelPluginCoreModels;
import com.ixredor.common.models.plugins.ModelPluginEnvironment;
import com.ixredor.common.models.plugins.ModelPluginsInDir;
import com.ixredor.common.models.search.Search;
import com.ixredor.common.models.trim.TrimFilesModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModelCommandParserTest {

    @TempDir
    static File dir;

    static ModelPluginByLocation jarPlugin;
    /**
     * Holds a class with the same simple name as jarPlugin's, but it is kept out of the
     * environment, so only a call that names this plugin reaches it.
     */
    static ModelPluginByLocation otherJarPlugin;
    static ModelPluginEnvironment environment;

    @BeforeAll
    static void plugins() throws Exception {
        jarPlugin = new ModelPluginByLocation(PluginModels.jar(new File(dir, "echo.jar"), "plug.jar", "JarEcho").getPath());
        otherJarPlugin = new ModelPluginByLocation(PluginModels.jar(new File(dir, "other.jar"), "plug.other", "JarEcho").getPath());
        File folder = new File(dir, "plugins");
        // The folder gets compiled classes directly, and below that a jar in its sub folder.
        PluginModels.compile(folder, "plug.dir", "DirEcho");
        new File(folder, "sub").mkdirs();
        PluginModels.jar(new File(folder, "sub/sub.jar"), "plug.sub", "SubEcho");

        List<ModelPlugin> plugins = new ArrayList<ModelPlugin>();
        plugins.add(new ModelPluginCoreModels(ModelCommandParserTest.class.getClassLoader()));
        plugins.add(jarPlugin);
        // Scanning with true is expected to take in the sub folder's jar too, as the SubEcho
        // lookup shows.
        plugins.addAll(new ModelPluginsInDir(folder, true).getPlugins());
        // The order is core models, then jarPlugin, then the folder's plugins.
        environment = new ModelPluginEnvironment(plugins.toArray(new ModelPlugin[0]));
    }

    @Test
    void findsCoreModelsByTheirClassNameInAnyCase() throws Exception {
        ModelCommandParser parser = new ModelCommandParser(environment);
        parser.parseCommand("SEARCH -terms \"red apples\" -maxitems 5", false);
        assertTrue(parser.getModel() instanceof Search);
        assertTrue(parser.getModel().getPlugin() instanceof ModelPluginCoreModels);
        // The quoted phrase stays one argument, without its quotes, and the model name is not
        // among the arguments.
        assertArrayEquals(new String[] { "-terms", "red apples", "-maxitems", "5" }, parser.getArgs());

        parser.parseCommand("trimfilesmodel", false);
        assertTrue(parser.getModel() instanceof TrimFilesModel);
        // A command with no arguments yields an empty array rather than null.
        assertEquals(0, parser.getArgs().length);
    }

    @Test
    void findsModelsInAPluginJarAndInAPluginFolderAndItsSubfolderJars() throws Exception {
        ModelCommandParser parser = new ModelCommandParser(environment);
        parser.parseCommand("jarecho -text hi", false);
        assertEquals("plug.jar.JarEcho", parser.getModel().getClass().getName());
        assertSame(jarPlugin, parser.getModel().getPlugin());
        // loaded from the jar, not from the tests' class path
        assertNotSame(getClass().getClassLoader(), parser.getModel().getClass().getClassLoader());

        parser.parseCommand("DirEcho -text hi", false);
        assertEquals("plug.dir.DirEcho", parser.getModel().getClass().getName());
        parser.parseCommand("subecho", false);
        assertEquals("plug.sub.SubEcho", parser.getModel().getClass().getName());
    }

    @Test
    void theGivenPluginIsSearchedFirst() throws Exception {
        ModelCommandParser parser = new ModelCommandParser(environment);
        parser.parseCommand("JarEcho", otherJarPlugin, false);
        assertEquals("plug.other.JarEcho", parser.getModel().getClass().getName());
        assertSame(otherJarPlugin, parser.getModel().getPlugin());
        // With null, the search runs over the environment, where jarPlugin's JarEcho is found.
        parser.parseCommand("JarEcho", null, false);
        assertEquals("plug.jar.JarEcho", parser.getModel().getClass().getName());
    }

    @Test
    void anUnknownOrAbstractModelIsNotFound() {
        ModelCommandParser parser = new ModelCommandParser(environment);
        ModelNotFoundException e = assertThrows(ModelNotFoundException.class, () -> parser.parseCommand("nosuchmodel -a 1", false));
        // The exception carries the name as typed, without its arguments.
        assertEquals("nosuchmodel", e.getModelName());
        // TrimModel is refused with the same exception.
        assertThrows(ModelNotFoundException.class, () -> parser.parseCommand("TrimModel", false));
    }
}
