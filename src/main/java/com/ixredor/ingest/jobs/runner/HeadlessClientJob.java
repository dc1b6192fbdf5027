/*
 * Runs an external headless client as a separate java process through Apache Commons Exec.
 * processFiles first rejects or deletes an existing output file and looks up the client directory
 * from the job executor. It then creates temporary workspace and configuration directories and
 * builds the command line with buildCommandLine. The process runs under a watchdog, and its stdout
 * and stderr are piped to two loggers. stop() may be called from another thread: it sets
 * stopRequested and kills the process through the shared volatile watchdog, so the failure that
 * follows is logged instead of thrown.
 */
package com.ixredor.ingest.jobs.runner;

import com.ixredor.common.logging.LogOutputStream;
import com.ixredor.common.fileutils.FileUtilities;
import com.ixredor.common.fileutils.FileUtilitiesException;
import com.ixredor.export.StreamHandler;
import com.ixredor.ingest.FileProcessor;
import com.ixredor.ingest.ProcessingException;
import com.ixredor.jobs.Command;
import com.ixredor.jobs.Settings;
import com.ixredor.jobs.ValueException;
import com.ixredor.jobs.nameval.NameValueList;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.Executor;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeadlessClientJob extends FileProcessor
{
    private static final Logger logger                = LoggerFactory
            .getLogger(HeadlessClientJob.class);

    /**
     * 1800000 ms is 30 minutes, the timeout used when the job has no deadline.
     */
    private static final long   defaultTimeoutMillis = 1800000;

    /**
     * Both streams are created on every processFiles call and closed once the process has ended.
     */
    private LogOutputStream     outputStream;
    private LogOutputStream     errorStream;

    /**
     * Volatile because stop() reads it from another thread; it stays null until the first run, so
     * stopping before then does nothing.
     */
    private volatile ExecuteWatchdog watchdog         = null;

    /**
     * Set by stop() before the process is killed, so processFiles can tell a requested stop from a
     * real failure of the client.
     */
    private volatile boolean    stopRequested         = false;

    public HeadlessClientJob()
    {
    }

    /**
     * Returns null: output is written by the external client, not by a stream handler.
     */
    @Override
    public final StreamHandler saveProcessedFiles()
    {
        return null;
    }

    @Override
    protected final boolean processFiles() throws ProcessingException
    {
        // Handle a pre-existing output file
        if (job.hasLabel())
        {
            // With overwrite on, an existing output file is deleted before the client starts, so
            // any file at this path afterwards comes from this run.
            File file = new File(job.getLabel());
            if (file.exists())
            {
                if (!job.isOverwrite())
                {
                    throw new ProcessingException(
                            "Output file already exists and cannot be overwritten: "
                                    + file.getAbsolutePath());
                }
                else if (!file.delete())
                {
                    throw new ProcessingException(
                            "Problem deleting pre-existing output file: "
                                    + file.getAbsolutePath());
                }
            }
        }

        // Locate the headless client installation
        File rootDir;

        if ((rootDir = getJobExecutor().getHeadlessClientDir()) == null)
        {
            throw new ProcessingException(
                    "Path to headless client is missing in jobcontrol.properties.");
        }

        // Temporary workspace and configuration areas for the client
        File tempWorkspaceDir;
        File tempConfiguration;
        try
        {
            // A fresh workspace and configuration area per run keeps runs from sharing state; both
            // are passed to the client as OSGi instance and configuration areas.
            tempWorkspaceDir = FileUtilities.createTempDirectory(
                    "mw-headless", "workspace");
            tempConfiguration = FileUtilities.createTempDirectory(
                    "mw-headless", "configuration");
        }
        catch (FileUtilitiesException e)
        {
            throw new ProcessingException("Problem creating the client's temporary directories.", e);
        }

        CommandLine commandLine;
        try
        {
            commandLine = buildCommandLine(rootDir, tempWorkspaceDir,
                    tempConfiguration);
        }
        catch (ProcessingException e)
        {
            // Here and on the other exit paths, the temporary directories are deleted only when
            // job.isActive() returns true.
            if (job.isActive())
            {
                FileUtils.deleteQuietly(tempWorkspaceDir);
                FileUtils.deleteQuietly(tempConfiguration);
            }
            throw e;
        }

        // Client stdout is logged at INFO under the name "HeadlessClient" and stderr at ERROR
        // under "HeadlessClientError".
        outputStream = new LogOutputStream(LoggerFactory.getLogger(
                "HeadlessClient"), Level.INFO);

        errorStream = new LogOutputStream(LoggerFactory.getLogger(
                "HeadlessClientError"), Level.ERROR);

        logger.info("Running command: " + commandLine);

        Executor executor = new DefaultExecutor();
        executor.setWorkingDirectory(rootDir);
        executor.setStreamHandler(new PumpStreamHandler(outputStream,
                errorStream));
        // With no deadline the timeout is 30 minutes. A deadline of zero or less becomes -1, which
        // ExecuteWatchdog treats as no timeout. A positive deadline is used as is; for example,
        // 60000 kills the client after one minute.
        watchdog = new ExecuteWatchdog(
                (job.hasDeadline()) ? (job.getDeadline() <= 0) ? -1 : job
                        .getDeadline() : defaultTimeoutMillis);
        executor.setWatchdog(watchdog);

        try
        {
            // execute blocks until the process exits; DefaultExecutor throws when the exit value
            // counts as failure, which includes a process killed by the watchdog.
            executor.execute(commandLine);
        }
        catch (Exception e)
        {
            // When stop() caused the failure, the method falls through to the normal cleanup below
            // and returns true.
            if (!stopRequested)
            {
                IOUtils.closeQuietly(outputStream);
                IOUtils.closeQuietly(errorStream);
                if (job.isActive())
                {
                    FileUtils.deleteQuietly(tempWorkspaceDir);
                    FileUtils.deleteQuietly(tempConfiguration);
                }
                throw new ProcessingException("Problem running headless client.", e);
            }
            else
            {
                logger.info("Job Stopped: " + job.getId());
            }
        }

        // Errors while closing either stream are ignored, so they cannot change the job's result.
        try
        {
            outputStream.close();
        }
        catch (IOException e)
        {
        }

        try
        {
            errorStream.close();
        }
        catch (IOException e)
        {
        }

        if (job.isActive())
        {
            FileUtils.deleteQuietly(tempWorkspaceDir);
            FileUtils.deleteQuietly(tempConfiguration);
        }

        // Returns true once the process has ended or been stopped; nothing here checks that the
        // client produced its output file.
        return true;
    }

    /**
     * Build the command line with all of its parameters.
     */
    private CommandLine buildCommandLine(final File rootDir,
            File tempWorkspaceDir, File tempConfiguration)
            throws ProcessingException
    {
        // The launcher jar is found by name prefix in rootDir/plugins; listFiles returns null when
        // that directory is missing or unreadable, which fails the same way as finding no jar.
        File plugins = new File(rootDir, "plugins");
        CommandLine commandLine;

        File[] files = plugins.listFiles(new FileFilter()
        {

            @Override
            public boolean accept(File pathname)
            {
                if (pathname.isDirectory())
                {
                    return false;
                }

                if (pathname.getName().startsWith(
                        "org.eclipse.equinox.launcher_"))
                {
                    return true;
                }

                return false;
            }
        });

        if (files == null || files.length == 0)
        {
            throw new ProcessingException(
                    "Couldn't find equinox launcher to run headless client with.");
        }

        // With several matches the first entry is used; listFiles has no defined order, so which
        // jar is chosen can vary by platform.
        String equinox = files[0].getName();

        if (files.length > 1)
        {
            logger.warn("Multiple equinox launcher jars found.  Using: "
                    + equinox);
        }

        // System properties and the job summary's extra arguments go before -jar, since java hands
        // everything after the jar path to the launcher and not to the JVM.
        commandLine = new CommandLine("java");
        commandLine.addArgument("-Dosgi.clean=true");
        commandLine.addArgument("-Dosgi.instance.area="
                + tempWorkspaceDir.getAbsolutePath());
        commandLine.addArgument("-Dosgi.configuration.area="
                + tempConfiguration.getAbsolutePath());

        if (job.hasSummary())
        {
            commandLine.addArguments(job.getSummary());
        }

        commandLine.addArgument("-jar");
        // The relative plugins path works because the executor's working directory is set to
        // rootDir.
        commandLine.addArgument("plugins/" + equinox);

        // Add a model if one is configured
        if (job.hasMonitor())
        {
            // A model takes precedence over a search. Its rendered text is added with
            // handleQuoting false, so Commons Exec passes it as one argument without wrapping it
            // in quotes.
            try
            {
                commandLine.addArgument("-model");
                commandLine.addArgument(
                        job.getMonitor().toCommandLine(job.getParameters()), false);
            }
            catch (ValueException e)
            {
                throw new ProcessingException("Problem adding model params.", e);
            }
        }
        // run search
        else if (job.hasLimiter())
        {
            addSearchArguments(commandLine);
        }
        else
        {
            // A job with neither a model nor a search fails before any process starts; the
            // caller's catch block then handles the temporary directories.
            throw new ProcessingException("No search or model specified.");
        }

        // Pass the output file to the client
        if (job.hasLabel())
        {
            // Uses the same label processFiles checked and possibly deleted, so the client writes
            // to that path.
            commandLine.addArgument("-outputfile");
            commandLine.addArgument(job.getLabel());
        }
        return commandLine;
    }

    /**
     * Joins the command name and its built arguments with single spaces into one unquoted
     * argument; for example, name m with arguments a and b gives "m a b".
     */
    private void addModelArguments(CommandLine commandLine) throws ValueException
    {
        commandLine.addArgument("-model");
        Command command = job.getMonitor();
        NameValueList parameters = job.getParameters();
        StringBuilder builder = new StringBuilder(command.getName());
        if (command.hasArguments())
        {
            for (String arg : command.buildArgs(parameters, true))
            {
                builder.append(" ");
                builder.append(arg);
            }
        }
        commandLine.addArgument(builder.toString(), false);
    }

    private void addSearchArguments(CommandLine commandLine)
    {
        Settings settings = job.getLimiter();
        commandLine.addArgument("-search");
        // The search key is passed unquoted; the optional -max value is the settings timeout
        // written as a decimal number.
        commandLine.addArgument(settings.getKey(), false);

        if (settings.hasTimeout())
        {
            commandLine.addArgument("-max");
            commandLine.addArgument(Long.toString(settings.getTimeout()));
        }
    }

    private void clearProcessedFiles()
    {
        // Replaces the shared watchdog with a new one, using the same deadline rule as
        // processFiles; no process is attached to it until an executor runs with it.
        watchdog = new ExecuteWatchdog(
                (job.hasDeadline()) ? (job.getDeadline() <= 0) ? -1 : job
                        .getDeadline() : defaultTimeoutMillis);
    }

    /**
     * The order matters: stopRequested is set before the process is destroyed, so the exception
     * execute then throws is treated as a stop and not a failure.
     */
    @Override
    public void stop()
    {
        if (watchdog != null)
        {
            logger.info("Stopping job: " + job.getId());
            stopRequested = true;
            watchdog.destroyProcess();
        }
    }
}
