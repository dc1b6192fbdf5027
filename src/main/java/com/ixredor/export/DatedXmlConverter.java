/*
 * Extends XmlItemWriter so that item creation splits output into batches. The constructor fixes a
 * timestamped base file. startNewFile must be called once to open the first output file. After
 * that, createItem finishes and compresses the current file and opens the next one whenever the
 * running count reaches a multiple of BATCH_SIZE. Each output path is built from the base file's
 * parent directory, a subdirectory named by Model.today(), and the base name plus a counter
 * suffix.
 */
package com.ixredor.export;

import com.ixredor.jobs.BroadcastingJobRunner;
import com.ixredor.jobs.JobException;
import com.ixredor.common.fileutils.FileUtilities;
import com.ixredor.common.archive.ArchiveException;
import com.ixredor.common.archive.compress.FileCompressor;
import com.ixredor.common.models.Model;
import com.ixredor.common.sets.Item;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes items as XML into a directory named after the current day, starting a new
 * numbered file every BATCH_SIZE items. Each finished file is gzipped and the plain
 * XML file is deleted.
 */
public class DatedXmlConverter extends XmlItemWriter {

    private static final Logger log = LoggerFactory.getLogger(DatedXmlConverter.class);

    private static final int BATCH_SIZE = 500;

    private BroadcastingJobRunner job = null;

    private File baseFile;

    private File currentFile = null;

    private int fileCounter = 0;

    private int recordCount = 0;

    public DatedXmlConverter(BroadcastingJobRunner job, String outputFileName) {
        this.job = job;
        baseFile = FileUtilities.nextTimestampedFile(job.getXmlOutputFileInOutputDir(outputFileName));
    }

    public final void startNewFile() throws JobException, ConverterException {
        currentFile = nextOutputFile();
        super.startToFile(job, currentFile);
    }

    @Override
    public final Item createItem() throws ConverterException {

        // The count is pre-incremented, so the rollover happens on call 500, before that call's
        // item is created. With 1200 calls, the first file holds items 1 to 499, the second holds
        // 500 to 999 and the third holds 1000 to 1200.
        if (++recordCount % BATCH_SIZE == 0) {
            finish(true);
            try {
                startNewFile();
            } catch (JobException e) {
                throw new ConverterException("Problem starting converter.", e);
            }
        }

        return super.createItem();
    }

    private File nextOutputFile() throws JobException {
        int today = Model.today();
        File directory = new File(baseFile.getParentFile(), Integer.toString(today));
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                throw new JobException("Problem creating output directory: " + directory.getAbsolutePath());
            }
        }

        // fileCounter is pre-incremented and never reset, so suffixes run .1, .2, .3 in one
        // sequence, even when a new day's directory is used.
        File file = new File(directory, baseFile.getName() + "." + ++fileCounter);
        // An existing file is an error only when the job's overwrite flag is false. Otherwise the
        // same path is returned.
        if (file.exists() && !job.getJob().isOverwrite()) {
            throw new JobException("Output file " + file.getAbsolutePath()
                    + " already exists and overwrite is set to false.");
        }

        return file;
    }

    @Override
    public final void finish(boolean completionStarted) throws ConverterException {
        super.finish(completionStarted);

        FileCompressor compressor = new FileCompressor(currentFile);
        File archive = new File(currentFile.getAbsolutePath() + ".gz");
        try {
            compressor.archiveToFile(archive, true);
        } catch (ArchiveException e) {
            log.error("Problem gzipping " + currentFile.getAbsolutePath() + " to " + archive.getAbsolutePath(), e);
            // Returning here skips the delete, so the plain XML file stays on disk whenever
            // compression fails.
            return;
        }
        if (!currentFile.delete()) {
            log.error("Problem deleting XML file: " + currentFile.getAbsolutePath());
        }
    }
}
