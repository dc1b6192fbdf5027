/*
 * Loads a named model from a set of plugins and runs it. The core models from this class's loader
 * are always included. Added to them are a location-based plugin when the command's value is set,
 * and every plugin found under the command's file when that is set. The created model is kept in a
 * volatile field, so stop() called from another thread reaches the model currently running. stop()
 * has no effect until runModel has created a model.
 */
package com.ixredor.ingest.jobs.runner;

import com.ixredor.common.models.Model;
import com.ixredor.common.models.ModelInstantiationException;
import com.ixredor.common.models.ModelNotFoundException;
import com.ixredor.common.models.Result;
import com.ixredor.common.models.plugins.ModelPlugin;
import com.ixredor.common.models.plugins.ModelPluginByLocation;
import com.ixredor.common.models.plugins.ModelPluginCoreModels;
import com.ixredor.common.models.plugins.ModelPluginEnvironment;
import com.ixredor.common.models.plugins.ModelPluginsException;
import com.ixredor.common.models.plugins.ModelPluginsInDir;
import com.ixredor.common.solr.ServerLister;
import com.ixredor.ingest.ProcessingException;
import com.ixredor.jobs.Command;
import com.ixredor.jobs.Job2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a model.
 */
public class ModelRunner
{

    private static final Logger logger = LoggerFactory
            .getLogger(ModelRunner.class);
    /**
     * Gives the model name (getName), the extension path (getValue) and the plugin directory
     * (getFile); it is never null, because every constructor goes through the null check on the
     * Command.
     */
    private Command             spec;
    /**
     * Volatile so that stop() on another thread sees the instance runModel assigned; it stays null
     * until a model has been created.
     */
    private volatile Model      model  = null;

    /**
     * Create a new model runner
     * 
     * @param monitor
     */
    public ModelRunner(Command monitor) throws ProcessingException
    {
        // A job without a monitor fails here, because the Job2 constructor passes job.getMonitor()
        // straight through.
        if (monitor == null)
        {
            throw new ProcessingException("No model provided.");
        }

        spec = monitor;
    }

    /**
     * Create a new model runner
     * 
     * @param modelName
     * @param modelPath
     */
    private ModelRunner(String modelName, String modelPath)
            throws ProcessingException
    {
        this(new Command(modelName));
    }

    /**
     * Create a new model runner
     * 
     * @param modelName
     */
    private ModelRunner(String modelName) throws ProcessingException
    {
        this(modelName, null);
    }

    /**
     * Create a new model runner
     * 
     * @param job
     */
    public ModelRunner(Job2 job) throws ProcessingException
    {
        this(job.getMonitor());
    }

    /**
     * Run the model
     * 
     * @throws ProcessingException
     */
    public final Result runModel(Result inputResult, String... args)
            throws ProcessingException
    {
        String modelName = spec.getName();
        String extensionPath = spec.getValue();
        File extensionDir = spec.getFile();

        // Create plugin environment
        List<ModelPlugin> plugins = new ArrayList<ModelPlugin>();
        plugins.add(new ModelPluginCoreModels(getClass().getClassLoader()));

        // Kept in its own variable because Model.newInstance receives it as a separate argument as
        // well as through the plugin list; it stays null when the command has no value.
        ModelPluginByLocation jarPlugin = null;
        if (extensionPath != null)
        {
            jarPlugin = new ModelPluginByLocation(extensionPath);
            plugins.add(jarPlugin);
        }

        if (extensionDir != null)
        {
            ModelPluginsInDir modelsInDir = new ModelPluginsInDir(extensionDir,
                    true);
            try
            {
                // A failure listing the directory's plugins aborts the run before any model is
                // created.
                plugins.addAll(modelsInDir.getPlugins());
            }
            catch (ModelPluginsException e)
            {
                throw new ProcessingException(
                        "Problem getting plugins from directory.");
            }
        }

        // Create plugin environment
        ModelPluginEnvironment pluginEnvironment = new ModelPluginEnvironment(
                plugins.toArray(new ModelPlugin[plugins.size()]));

        // Get model
        try
        {
            // Storing the instance in the field before it runs lets stop() reach it during
            // execution; each call replaces the model from a previous run.
            model = Model.newInstance(pluginEnvironment, modelName, jarPlugin,
                    true, true);
        }
        catch (ModelNotFoundException e)
        {
            throw new ProcessingException("Could not find model in plugin.", e);
        }
        catch (ModelInstantiationException e)
        {
            throw new ProcessingException(
                    "Problem instantiating model from plugin.", e);
        }

        if (model == null)
        {
            throw new ProcessingException("No model found in plugin.");
        }

        // Run model with input results if applicable
        logger.info("Running model: " + modelName);
        try
        {
            // Callbacks go to a NoOpModelCallerAdapter, so the model's broadcasts and history
            // requests are discarded; any exception thrown while running, checked or not, is
            // wrapped in a ProcessingException.
            model.run(new NoOpModelCallerAdapter(), null,
                    new ServerLister(), inputResult, args);
        }
        catch (Exception e)
        {
            throw new ProcessingException("Running the model failed.", e);
        }

        // Get model result
        return model.getResult();
    }

    /**
     * Stops the model, if one has been created.
     */
    public final void stop()
    {
        // A stop before runModel has created a model does nothing.
        if (model != null)
        {
            model.stop();
        }
    }

    /**
     * Simple run with no input Result.
     */
    public final Result runModel(String... args) throws ProcessingException
    {
        // Equivalent to runModel(null, args).
        return runModel(null, args);
    }

}
