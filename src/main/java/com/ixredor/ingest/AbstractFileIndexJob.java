/*
 * Resolves the job's queue path to a file or directory and feeds each accepted file through the
 * StreamHandler that the subclass returns from saveProcessedFiles. processFiles starts the walk,
 * gzipFile visits directory entries, and outputDirectory filters one file and runs it through the
 * handler. A file is skipped if it is hidden or a directory, if its name fails the rendered
 * context regex, if it lacks the token suffix, or if its output already exists and overwrite is
 * off. An accepted file may be unarchived and prepared, then streamed into the handler and
 * recorded. One DONE event follows, but only if at least one file got through.
 */
package com.ixredor.ingest;

import com.ixredor.common.index.BuilderException;
import com.ixredor.common.fileutils.FileUtilities;
import com.ixredor.jobs.format.FormatException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractFileIndexJob extends FileProcessor
{
    private static final Logger logger = LoggerFactory
            .getLogger(AbstractFileIndexJob.class);

    /**
     * Set at the start of every outputDirectory call, before any filtering, so it refers to the
     * most recently examined file, including one that was then skipped.
     */
    protected File                inputFile = null;

    public AbstractFileIndexJob()
    {
    }

    /**
     * Returns true only when at least one file passed every filter and went through the handler; a
     * missing path logs an error and returns false without broadcasting.
     */
    @Override
    protected final boolean processFiles() throws ProcessingException,
            IOException
    {
        boolean oneFileFound = false;

        try
        {
            final String path = job.getQueue();
            final File file = new File(path);

            if (!file.exists())
            {
                logger.error("Input file or directory does not exist: {}.",
                        file.getAbsolutePath());

                return false;
            }

            if (file.isDirectory())
            {
                if (gzipFile(file))
                {
                    oneFileFound = true;
                }
            }
            else
            {
                if (outputDirectory(file))
                {
                    oneFileFound = true;
                }
            }
        }
        finally
        {
            // DONE is sent from finally, so it still goes out when a later file throws after an
            // earlier one succeeded; a broadcast failure is only logged, so it cannot replace the
            // exception already in flight or the return value.
            if (oneFileFound)
            {
                try
                {
                    broadcast(ExportEvent.DONE, null);
                }
                catch (final BuilderException e)
                {
                    logger.error("Problem notifying listeners of completion.",
                            e);
                }
            }
        }

        return oneFileFound;
    }

    /**
     * Process all files that are in the source directory.
     */
    private boolean gzipFile(File dir) throws ProcessingException, IOException
    {
        boolean oneFileFound = false;

        // Entries are visited in the order FileUtilities.listFilesByModified returns them;
        // subdirectories are walked only when the job is recursive, otherwise they reach
        // outputDirectory, which rejects them.
        for (File file : FileUtilities.listFilesByModified(dir))
        {
            if ((!job.isRecursive()) || (!file.isDirectory()))
            {
                if (outputDirectory(file))
                {
                    oneFileFound = true;
                }
            }
            else
            {
                if (gzipFile(file))
                {
                    oneFileFound = true;
                }
            }
        }

        return oneFileFound;
    }

    private boolean outputDirectory(File file) throws ProcessingException,
            IOException
    {
        inputFile = file;

        // We want to handle directories separately
        if (file.isHidden() || file.isDirectory())
        {
            return false;
        }

        try
        {
            // is there a context and, if so, does the context match
            if (job.getContext() != null)
            {
                // The context is rendered with the job parameters into a regular expression that
                // must match the whole file name, since String.matches anchors both ends; a
                // FormatException while rendering skips the file instead of failing the job.
                if (!file.getName().matches(
                        job.getContext().render(job.getParameters())))
                {
                    return false;
                }
            }
        }
        catch (final FormatException e)
        {
            return false;
        }

        // Is there an extension?
        if (job.hasToken() && (!file.getName().endsWith(job.getToken())))
        {
            return false;
        }

        // The output path comes from the file as found in the queue, before any unarchiving, so
        // the skip check and the output name use the original file name.
        final File outputFile = getXmlOutputFileInOutputDir(file);
        if (!job.isOverwrite())
        {
            // With overwrite off, output at this exact path or in any other format FileUtilities
            // recognises counts as already processed.
            if (outputFile.exists()
                    || FileUtilities.existsInAnyFormat(outputFile))
            {
                logger.info(
                        "Skipping {}, file has already been processed and overwrite is set to false.",
                        file.getAbsolutePath());

                return false;
            }
        }

        // A non-null result replaces the input for the rest of this method and is deleted once the
        // handler has finished; the original file is left in place.
        File unzippedFile = unarchive(file);
        if (unzippedFile != null)
        {
            file = unzippedFile;
        }

        file = prepareInput(file);

        int numProcessed;
        try (BufferedInputStream buffer = new BufferedInputStream(
                new FileInputStream(file)))
        {
            numProcessed = saveProcessedFiles().process(file.getName(),
                    buffer, outputFile, this, 0);
        }

        if (unzippedFile != null)
        {
            unzippedFile.delete();
        }

        postProcess(file, outputFile);
        addProcessedFile(file, numProcessed);

        return true;
    }
}
