package com.ixredor.ingest;

import com.ixredor.common.archive.ArchiveException;
import com.ixredor.common.util.files.archive.ArchiveUtilities;
import com.ixredor.common.archive.compress.FileCompressor;
import com.ixredor.common.archive.decompress.FileDecompressor;
import com.ixredor.jobs.BooleanPair;
import com.ixredor.jobs.BroadcastingJobRunner;
import com.ixredor.jobs.JobException;
import com.ixredor.export.ConverterException;
import com.ixredor.export.StreamHandler;
import com.ixredor.export.XmlItemWriter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base traversal for processing an inbound file set of any type. This
 * class handles the common file operations that must occur before and after an
 * inbound file is processed, such as unarchiving the input and gzipping the
 * input and output. The procedure of parsing, however, is implemented by the
 * stream handler of a concrete traversal. Each root file is converted into one
 * XML file, which can be processed for indexing or other operations by a
 * downstream job.
 */
public abstract class FileProcessor extends BroadcastingJobRunner {
    private static final Logger log = LoggerFactory.getLogger(FileProcessor.class);

    /**
     * @return Stream handler used to convert an input file, this should be
     *         instantiated fresh for every input file.
     * @throws ProcessingException
     *             If a valid handler cannot be provided.
     */
    public abstract StreamHandler saveProcessedFiles() throws ProcessingException;

    /**
     * Performs operations on inbound file required for all parsing operations,
     * then performs the actual parsing to proprietary internal format.
     * 
     * @param inbound
     *            The inbound file.
     * @return True if successful.
     * @throws JobException
     *             If the file cannot be parsed.
     */
    protected final boolean convert(File inbound) throws JobException {
        File workFile = inbound;
        try {
            // If the inbound path does not exist, the first file from listFilesByModified is used
            // instead. With an empty listing, the missing path itself goes on and fails when
            // opened.
            if (!inbound.exists()) {
                ArrayList<File> filesFound = ArchiveUtilities.listFilesByModified(inbound);
                if (filesFound.size() > 0) {
                    workFile = filesFound.get(0);
                }
            }
            // Returns null for input that is not compressed, and then the file is parsed as is.
            File unarchivedFile = unarchive(workFile);
            if (unarchivedFile != null) {
                workFile = unarchivedFile;
            }
            File actualInput = prepareInput(workFile);
            // A new handler is requested for every file. A null handler is reported as "Invalid
            // converter."
            StreamHandler pipePlugin = saveProcessedFiles();
            if (pipePlugin != null) {
                // ***COMMENT: this is about ready to parse the inbound file
                // ***COMMENT: into XML and store it in the corresp. output path
                // ***COMMENT-NOTE: we are writing into derived output file in same dir
                File actualOutput = getXmlOutputFileInSameDir(inbound);
                int warnings;
                try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(actualInput))) {
                    warnings = pipePlugin.process(actualInput.getName(), input, actualOutput, this, 0);
                }
                // Only a clean run (zero warnings) that wrote nothing gets an empty XML file, so
                // downstream sees output for every clean input.
                if (warnings == 0) {
                    if (!actualOutput.exists()) {
                        writeEmptyOutput(actualOutput);
                    }
                }
                // With the default prepareInput, actualInput is this unarchived file. Once it is
                // deleted, postProcess finds nothing and skips gzipping the input.
                if (unarchivedFile != null) {
                    unarchivedFile.delete();
                }

                postProcess(actualInput, actualOutput);

                addProcessedFile(actualInput, warnings);
            } else {
                throw new JobException("Invalid converter.");
            }
            return true;
        } catch (FileNotFoundException e) {
            throw new JobException("Problem converting file to XML.", e);
        } catch (IOException e) {
            throw new JobException("Problem converting file to XML.", e);
        } catch (ProcessingException e) {
            throw new JobException("Problem processing file: " + inbound.getAbsolutePath(), e);
        }
    }

    /**
     * Accept the input file and return an actual input file to be used for
     * subsequent processing. By default the input file is returned unchanged.
     * 
     * @param inbound
     *            The input file to possibly alter.
     * @return Actual file for local processing.
     * @throws ProcessingException
     *             If the input cannot be prepared.
     */
    protected File prepareInput(File inbound) throws ProcessingException {
        return inbound;
    }

    /**
     * Gzip the input and output files if enabled.
     * 
     * @param inputFile
     *            Input file.
     * @param outputFile
     *            Corresponding processed output file.
     */
    protected final void postProcess(File inputFile, File outputFile) {
        // The first flag gzips the input file and the second gzips the XML output.
        if (job.isGzipEnabled()) {
            BooleanPair gzipFlags = job.getGzipFlags();
            if (gzipFlags.getFirst()) {
                gzipFile(inputFile);
            }
            if (gzipFlags.getSecond()) {
                gzipFile(outputFile);
            }
        }
    }

    /**
     * Lets the checked ProcessingException escape without being declared.
     */
    @SneakyThrows
    private static void gzipFile(File inbound) {
        if (inbound.exists()) {
            FileCompressor compressor = new FileCompressor(inbound);
            File outbound = new File(inbound.getAbsolutePath() + ".gz");
            try {
                compressor.archive(outbound, true, true);
            } catch (ArchiveException e) {
                throw new ProcessingException(
                        "Problem gzipping " + inbound.getAbsolutePath() + " to " + outbound.getAbsolutePath(), e);
            }
            // The original is removed only after compression succeeded. A failed delete is only
            // logged, which leaves both the plain and the .gz file.
            if (!inbound.delete()) {
                log.error("Problem deleting original file: " + inbound.getAbsolutePath());
            }
        }
    }

    /**
     * Accepts an inbound file and decompresses it if it is an archive.
     * 
     * @param inbound
     *            Inbound file.
     * @return The decompressed output, or null if the inbound file is not
     *         compressed.
     * @throws ProcessingException
     *             If the archive cannot be decompressed.
     */
    protected final File unarchive(File inbound) throws ProcessingException {
        File outputDir = null;
        FileDecompressor decompressor = new FileDecompressor(inbound);
        // Input that is not compressed returns null, and callers treat that as "use the file
        // unchanged".
        if (decompressor.isCompressed()) {
            try {
                outputDir = decompressor.decompressToDir(outputDirectory(inbound), job.isOverwrite());
            } catch (ArchiveException e) {
                throw new ProcessingException("Problem unarchiving: " + inbound.getAbsolutePath(), e);
            }
        }
        return outputDir;
    }

    /**
     * Uses the job's output directory when set, otherwise the inbound file's own directory.
     */
    private File outputDirectory(File inbound) {
        File outputDir;
        if (job.hasListener()) {
            outputDir = new File(getOutputPath());
        } else {
            outputDir = inbound.getParentFile();
        }
        return outputDir;
    }

    private void writeEmptyOutput(File output) throws ProcessingException {
        XmlItemWriter xmlWriter = new XmlItemWriter();
        try {
            xmlWriter.startToFile(this, output);
            // Leaves a valid XML document with no items.
            xmlWriter.finish(false);
        } catch (ConverterException e) {
            throw new ProcessingException("Problem writing empty output file: " + output.getAbsolutePath(), e);
        }
    }
}
