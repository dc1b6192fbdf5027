package com.ixredor.ingest.parse.activity;

import com.ixredor.ingest.FtpFetchTask;
import com.ixredor.ingest.ProcessingException;
import com.ixredor.export.StreamHandler;
import com.ixredor.jobs.JobException;
import com.ixredor.common.fileutils.FileUtilitiesException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

/**
 * Support for retrieving trading activity update files.
 * 
 */
public final class TradingActivityFile extends FtpFetchTask {
    
    /**
     * Configure the trading activity reader.
     * 
     */
    @Override
    public final StreamHandler saveProcessedFiles() {
        return new TradingActivityReader();
    }

    /**
     * Indicate that these files carry an as-of date.
     * 
     * @return true
     */
    @Override
    public final boolean hasAsOfDate() {
        return true;
    }

    /**
     * Parse the date from the file name, assuming the given file name format.
     * 
     * @return the as-of date, or null if there is no current file
     * @throws JobException 
     */
    @Override
    public final Date getAsOfDate() throws JobException {
        if(currentFile==null) {
            return null;
        }
        // Only the fixed prefix and the ".xml" suffix are stripped; what is left must start with
        // yyyy-MM-dd. DateFormat.parse ignores trailing text after a valid date.
        String asOfDate = currentFile.getName().replace("chappy-trading-activity-", "").replace(".xml","");
        
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            return format.parse(asOfDate);
        } catch (ParseException ex) {
            throw new JobException("Problem parsing date from file name: " + currentFile.getName(), ex);
        }
    }

    /**
     * Remove blank lines from the input file in place, trimming the white space
     * around each remaining line.
     */
    @Override
    @SneakyThrows
    protected final File prepareInput(File f) {
        try {
            // A missing file is returned unchanged, without error.
            if(f.exists()) {
                BufferedReader reader = null;
                BufferedWriter writer = null;

                File sourceFile = f;

                File tempFile = null;
                try {
                    // The temp copy lives in the system temp directory. deleteOnExit removes it at
                    // JVM exit if the move below never happens.
                    tempFile = File.createTempFile(sourceFile.getName(), "tmp");
                    tempFile.deleteOnExit();

                    reader = new BufferedReader(new FileReader(sourceFile));
                    writer = new BufferedWriter(new FileWriter(tempFile));

                    String line = null;

                    // Newlines are written only between kept lines, so the output has no blank
                    // lines and no trailing newline.
                    boolean first = true;

                    line = reader.readLine();

                    while(line!=null) {
                        // Trimming first makes whitespace-only lines count as blank.
                        line = line.trim();

                        if(line.length()>0) {
                            if(first) {
                                first = false;
                            }
                            else {
                                writer.newLine();
                            }

                            writer.write(line);
                        }

                        line = reader.readLine();
                    }
                } catch (IOException ex) {
                    throw new FileUtilitiesException("Problem removing blank lines from file. Couldn't write tmp file.", ex);
                }
                finally {
                    try {
                        if(writer!=null) {
                            writer.flush();
                            writer.close();
                        }
                        if(reader!=null) {
                            reader.close();
                        }
                    } catch (IOException ignore) {}
                }

                try {
                    writer.flush();
                    writer.close();

                    reader.close();
                } catch (IOException ignore) {}

                // copyFile overwrites the existing source, so the source is never deleted before
                // the corrected data is in place. The temp copy is removed afterwards.
                try {
                    FileUtils.copyFile(tempFile, sourceFile);
                }
                catch(IOException e) {
                    throw new FileUtilitiesException("Problem moving temp file into place at: " + sourceFile.getAbsolutePath(), e);
                }
                tempFile.delete();
            }
        }
        catch(FileUtilitiesException e) {
            // Every file utility failure surfaces as ProcessingException naming the input path.
            throw new ProcessingException("Problem preprocessing file: " + f.getAbsolutePath(), e);
        }
        
        return f;
    }    
}
