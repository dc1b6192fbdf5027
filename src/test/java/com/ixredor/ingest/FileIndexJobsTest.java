/*
 * Starts the job service with a jobs.xml written into the temp folder and runs file index jobs
 * once each by startDependee, waiting up to 20 seconds per job. Each job reads its queue folder,
 * picks files by its context regex or token and writes one item XML file per picked input under
 * out/<job id>. Gzip, zip and delimiter handling differ by handler. The second test shows how
 * {yyyymmdd} and job parameters fill the context, and how overwrite decides whether an existing
 * output is replaced.
 */
package com.ixredor.ingest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixredor.jobs.JobExecutor;

class FileIndexJobsTest {

    @TempDir
    File dir;

    @Test
    void localFileJobsWriteOneItemXmlFilePerMatchingInput() throws Exception {
        File prices = folder("prices");
        // The third row has only a cusip and is still kept as an item.
        write(new File(prices, "prices-1.txt"), "cusip|price|name\n912828XX1|99|Note A\n912828XX2|101.5|Note B\n912828XX3\n");
        // notes.txt does not match the context prices-.*, so it gets no XML.
        write(new File(prices, "notes.txt"), "cusip|price\n1|2\n");
        File rates = folder("rates");
        // Gzipped tab-delimited input; the alternate job unpacks it, and gzip output='true' makes
        // it gzip its XML.
        gzip(new File(rates, "rates.tsv.gz"), "cusip\trate\n912828XX1\t4.25\n");
        File pipes = folder("pipes");
        write(new File(pipes, "a.psv"), "cusip|side\n912828XX1|BUY\n");
        // The time set here is the one later expected on a.psv.gz, so gzipping the input must
        // carry over the file time.
        new File(pipes, "a.psv").setLastModified(1262304000000L);
        // b.txt lacks the .psv token of the throwing job and is left alone.
        write(new File(pipes, "b.txt"), "cusip|side\n912828XX2|SELL\n");
        File quotes = folder("quotes");
        // The text fetcher reads the CSV inside the zip entry quotes.csv.
        zip(new File(quotes, "quotes.csv.zip"), "quotes.csv", "cusip,bid\n912828XX1,98.75\n");
        File out = folder("out");
        File properties = new File(dir, "jobcontrol.properties");
        write(properties, "jobs.file=jobs.xml\nservers.file=none.xml\n");
        write(new File(dir, "jobs.xml"), "<jobs>\n"
            + job("standard", "StandardFileIndexJob", prices, "<context>prices-.*</context>")
            + job("alternate", "AlternateFileIndexJob", rates, "<context>rates.*</context><gzip output='true'/>")
            + job("throwing", "ThrowingFileIndexJob", pipes, "<token>.psv</token><gzip input='true'/>")
            + job("text", "TextFtpFetcher", quotes, "")
            + "</jobs>\n");
        JobExecutor service = JobExecutor.start(properties);
        try {
            for (String id : new String[] {"standard", "alternate", "throwing", "text"}) {
                // Each job is started directly rather than on a schedule, and get blocks until its
                // run ends or 20 seconds pass.
                service.startDependee(id, null).get(20, TimeUnit.SECONDS);
            }
        } finally {
            service.stop();
        }
        // Price columns typed as whole numbers are written as decimals; a row without a price is kept.
        String standard = read(new File(out, "standard/prices-1.txt.xml"));
        // Splitting on <item> gives one more piece than there are items, hence the -1.
        assertEquals(3, standard.split("<item>").length - 1);
        assertTrue(standard.contains("<price_double>99.0</price_double>"), standard);
        assertTrue(standard.contains("<name_string>Note B</name_string>"), standard);
        assertFalse(new File(out, "standard/notes.txt.xml").exists());
        // Unpacked first, output gzipped.
        assertTrue(read(new File(out, "alternate/rates.tsv.gz.xml.gz")).contains("<rate_double>4.25</rate_double>"));
        // The unpacked rates.tsv is not left in the output folder.
        assertFalse(new File(out, "alternate/rates.tsv").exists());
        assertTrue(read(new File(out, "throwing/a.psv.xml")).contains("<side_string>BUY</side_string>"));
        // The gzipped input keeps the input's time.
        assertEquals(1262304000000L, new File(pipes, "a.psv.gz").lastModified());
        assertFalse(new File(out, "throwing/b.txt.xml").exists());
        assertTrue(read(new File(out, "text/quotes.csv.zip.xml")).contains("<bid_double>98.75</bid_double>"));
    }

    @Test
    void contextTemplatesAndOverwriteChooseTheFilesOfARun() throws Exception {
        // Today's date in the same yyyyMMdd form that fills the {yyyymmdd} placeholder.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        File in = folder("in");
        // Only this file matches: with batch 00, the pattern needs one more digit after 00, and
        // 007 gives it. The 2000 date is not today, and 08 lacks the 00.
        write(new File(in, "p-" + today + "-007.txt"), "cusip|price\n1|2\n");
        write(new File(in, "p-20000101-007.txt"), "cusip|price\n1|2\n");
        write(new File(in, "p-" + today + "-08.txt"), "cusip|price\n1|2\n");
        File kept = folder("out/kept");
        File redone = folder("out/redone");
        // Both jobs find an old output for the matching file already in place.
        write(new File(kept, "p-" + today + "-007.txt.xml"), "old");
        write(new File(redone, "p-" + today + "-007.txt.xml"), "old");
        File properties = new File(dir, "jobcontrol.properties");
        write(properties, "jobs.file=jobs.xml\nservers.file=none.xml\n");
        // {yyyymmdd} is today's date and {batch} a job parameter; the regex count {1} stays as it is.
        String context = "<context>p-{yyyymmdd}-{batch}\\d{1}\\.txt</context><parameter name='batch' value='00'/>";
        write(new File(dir, "jobs.xml"), "<jobs>\n"
            + job("kept", "StandardFileIndexJob", in, context)
            + job("redone", "StandardFileIndexJob", in, context).replace("<job id='redone'", "<job id='redone' overwrite='true'")
            + "</jobs>\n");
        JobExecutor service = JobExecutor.start(properties);
        try {
            service.startDependee("kept", null).get(20, TimeUnit.SECONDS);
            service.startDependee("redone", null).get(20, TimeUnit.SECONDS);
        } finally {
            service.stop();
        }
        // Without overwrite, the existing output is kept as it was.
        assertEquals("old", read(new File(kept, "p-" + today + "-007.txt.xml")));
        assertTrue(read(new File(redone, "p-" + today + "-007.txt.xml")).contains("<item>"));
        // One file in each output folder shows that no other input was converted.
        assertEquals(1, kept.list().length);
        assertEquals(1, redone.list().length);
    }

    /**
     * Builds one job element whose output folder is out/<id>, so no two jobs write to the same
     * place.
     */
    private String job(String id, String handler, File queue, String more) {
        return "<job id='" + id + "' handler='com.ixredor.ingest." + handler + "'><queue>" + queue + "</queue>"
            + "<output path='" + new File(dir, "out/" + id) + "'/>" + more + "</job>\n";
    }

    private File folder(String name) {
        File f = new File(dir, name);
        f.mkdirs();
        return f;
    }

    private static void write(File f, String text) throws Exception {
        Files.writeString(f.toPath(), text);
    }

    private static String read(File f) throws Exception {
        // Files named .gz are read through gunzip, others as plain text.
        try (InputStream in = f.getName().endsWith(".gz") ? new GZIPInputStream(new FileInputStream(f)) : new FileInputStream(f)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void gzip(File f, String text) throws Exception {
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(f))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void zip(File f, String entry, String text) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
    }
}
