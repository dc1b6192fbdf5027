/*
 * Walks the job's queue path, parses each accepted file as XML with SAX into items, and broadcasts
 * every item as a NEW_ITEM event. Hidden entries and directories are skipped. Names must match the
 * rendered context regex and end with the token. Subdirectories are walked only when the job is
 * recursive. A parse failure is logged and the file is skipped. DONE is broadcast whenever the
 * path exists and no item broadcast failed, even if no file was indexed.
 */
package com.ixredor.ingest;

import com.ixredor.common.index.BuilderException;
import com.ixredor.common.sets.Item;
import com.ixredor.common.xml.sax.ItemParser;
import com.ixredor.jobs.BroadcastingJobRunner;
import com.ixredor.jobs.format.FormatException;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DirectoryIndexJob extends BroadcastingJobRunner
{
    private static final Logger logger = LoggerFactory
            .getLogger(DirectoryIndexJob.class);

    public DirectoryIndexJob()
    {
    }

    /**
     * Returns true when at least one file parsed successfully, whether or not it contained any
     * items.
     */
    @Override
    public final boolean processFiles() throws ProcessingException
    {
        boolean oneFileFound = false;
        File file;

        file = new File(job.getQueue());
        if (!file.exists())
        {
            logger.error("Input file or directory does not exist: {}.",
                    file.getAbsolutePath());

            return false;
        }

        if (file.isDirectory())
        {
            if (processDirectory(file))
            {
                oneFileFound = true;
            }
        }
        else
        {
            if (indexFile(file))
            {
                oneFileFound = true;
            }
        }

        try
        {
            broadcast(ExportEvent.DONE, null);
        }
        catch (final BuilderException e)
        {
            logger.error("Problem notifying listeners of completion.", e);
        }

        return oneFileFound;
    }

    /**
     * Process all files that are in the source directory.
     */
    private boolean processDirectory(File dir) throws ProcessingException
    {
        boolean oneFileFound = false;

        // listFiles returns null when the path cannot be read as a directory; that directory is
        // logged and treated as empty, so the walk continues with its siblings, and the API gives
        // no ordering guarantee for the entries.
        File[] files = dir.listFiles();
        if (files == null)
        {
            logger.error("Cannot list directory: {}.", dir.getAbsolutePath());
            return oneFileFound;
        }

        for (File file : files)
        {
            if ((!job.isRecursive()) || (!file.isDirectory()))
            {
                if (indexFile(file))
                {
                    oneFileFound = true;
                }
            }
            else
            {
                if (processDirectory(file))
                {
                    oneFileFound = true;
                }
            }
        }

        return oneFileFound;
    }

    private boolean indexFile(File file) throws ProcessingException
    {
        boolean oneFileFound = false;

        if (file.isHidden() || file.isDirectory())
        {
            return false;
        }

        // is there a context and, if so, does the context match
        try
        {
            if ((job.getContext() != null)
                    && (!file.getName().matches(
                            job.getContext().render(job.getParameters()))))
            {
                return false;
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

        logger.info("Processing " + file.getAbsolutePath());

        ItemParser item = null;
        try
        {
            // A new factory and parser are made for every file; turning off external general and
            // parameter entities stops the parser from loading entity content that input documents
            // reference.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Do not resolve external entities in the input files
            factory.setFeature(
                    "http://xml.org/sax/features/external-general-entities",
                    false);
            factory.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities",
                    false);
            SAXParser parser = factory.newSAXParser();
            item = new ItemParser();
            parser.parse(file, item);

            logger.debug("Done parsing " + file.getAbsolutePath());
        }
        catch (Exception e)
        {
            // Any failure, including one partway through a document, discards the whole file's
            // items so none of them are broadcast.
            item = null;
            logger.error("Problem parsing " + file.getAbsolutePath(), e);
        }

        if (item != null)
        {
            oneFileFound = true;
            logger.debug("Indexing " + file.getAbsolutePath());

            for (Item i : item.getItems())
            {
                logger.debug("Found item with solrid: "
                        + i.getString("solrid_string"));

                try
                {
                    // A broadcast failure aborts the whole job as a ProcessingException; items
                    // already sent from this file stay sent, and processFiles never reaches its
                    // DONE broadcast.
                    broadcast(ExportEvent.NEW_ITEM, i);
                }
                catch (final BuilderException e)
                {
                    throw new ProcessingException(e);
                }
            }

            logger.info("Sent for indexing (" + item.getItems().size()
                    + " items) " + file.getAbsolutePath());
        }
        return oneFileFound;
    }
}
