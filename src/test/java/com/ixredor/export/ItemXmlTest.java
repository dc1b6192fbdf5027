/*
 * Runs the item XML writers against a job read from a generated definitions file, then parses what
 * they wrote back into items with the SAX item parser. The setup builds one StandardFileIndexJob,
 * and every writer takes its output folder and its source and subtype tags from it. Each test
 * writes through XmlItemWriter, DatedXmlConverter or the three delimited readers. It then checks
 * the typed field names that come back, such as _double, _int, _string and _tdt.
 */
package com.ixredor.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixredor.common.models.Model;
import com.ixredor.common.sets.Item;
import com.ixredor.common.xml.sax.ItemParser;
import com.ixredor.ingest.StandardFileIndexJob;
import com.ixredor.jobs.JobDefinitionsReader;

class ItemXmlTest {

    @TempDir
    File dir;

    private File out;
    private StandardFileIndexJob runner;

    /**
     * Runs before each test, so every test gets a fresh runner whose job has its queue in the temp
     * folder and its output in out.
     */
    @BeforeEach
    void job() throws Exception {
        out = new File(dir, "out");
        File definitions = new File(dir, "jobs.xml");
        // The sourceTag with prefix mw and the subtypeTag come back as the mw_source_string and
        // subtype_string fields the first test reads.
        Files.writeString(definitions.toPath(), "<jobs><job id='feed' handler='com.ixredor.ingest.StandardFileIndexJob'>"
                + "<queue>" + dir.getAbsolutePath() + "</queue><output path='" + out.getAbsolutePath() + "'/>"
                + "<sourceTag prefix='mw' value='prices'/><subtypeTag value='bonds'/></job></jobs>");
        runner = new StandardFileIndexJob();
        runner.setJob(new JobDefinitionsReader().read(definitions).get(0));
    }

    /**
     * ItemParser collects one Item per item element as the SAX parser feeds it; the stream passed
     * in is not closed here.
     */
    private static List<Item> parse(InputStream in) throws Exception {
        ItemParser parser = new ItemParser();
        SAXParserFactory.newInstance().newSAXParser().parse(in, parser);
        return parser.getItems();
    }

    @Test
    void itemsAreWrittenWithTypedFieldsAndTagsAndReadBack() throws Exception {
        File xml = new File(out, "prices.xml");
        XmlItemWriter writer = new XmlItemWriter();
        writer.startToFile(runner, xml);
        Item item = writer.createItem();
        // Raw values go in without a type, and the suffix read back shows the type chosen: 99.5
        // becomes price_double, 5 coupon_int, 03/05/2021 the int 20210305, an ISO instant
        // trade_tdt, and a cusip or a plain word a _string.
        writer.addField(item, "price", "99.5");
        writer.addField(item, "coupon", "5");
        writer.addField(item, "settle", "03/05/2021");
        writer.addField(item, "trade", "2021-03-04T05:06:07Z");
        writer.addField(item, "cusip", "912828XX1");
        writer.addField(item, "size", "lots");
        Item source = new Item();
        // 86400000 ms is one day after the epoch, hence 1970-01-02 in the value read back.
        source.putDate("listed", new Date(86400000L));
        writer.addSourceFields(item, source);
        writer.endItem(item);
        writer.finish(true);

        List<Item> items = parse(new FileInputStream(xml));
        assertEquals(1, items.size());
        Item read = items.get(0);
        assertNotNull(read.get("solrid_string"));
        // The id read back equals the one on the in-memory item, so the writer sets solrid_string
        // on the item itself before writing it.
        assertEquals(read.get("solrid_string"), item.get("solrid_string"));
        assertEquals("prices", read.get("mw_source_string"));
        assertEquals("bonds", read.get("subtype_string"));
        assertEquals("99.5", read.get("price_double"));
        assertEquals("5", read.get("coupon_int"));
        assertEquals("20210305", read.get("settle_int"));
        assertEquals("2021-03-04T05:06:07Z", read.get("trade_tdt"));
        assertEquals("912828XX1", read.get("cusip_string"));
        assertEquals("lots", read.get("size_string"));
        // a Date of a search result is written as a Solr timestamp
        assertEquals("1970-01-02T00:00:00.000Z", read.get("listed_tdt"));
    }

    @Test
    void datedConverterRollsGzippedFilesOfFiveHundredItems() throws Exception {
        // The converter takes its name from the job id feed, which becomes the prefix of its
        // gzipped files in a folder for today's date.
        DatedXmlConverter converter = new DatedXmlConverter(runner, "feed");
        converter.startNewFile();
        for (int i = 1; i <= 600; i++) {
            Item item = converter.createItem();
            converter.addField(item, "seq", Integer.toString(i));
            converter.endItem(item);
        }
        converter.finish(true);

        File day = new File(out, Integer.toString(Model.today()));
        String[] names = day.list();
        // The names are sorted so the item counts below are compared in a fixed order.
        Arrays.sort(names);
        assertEquals(2, names.length, Arrays.toString(names));
        List<Integer> counts = new ArrayList<Integer>();
        for (String name : names) {
            assertEquals(true, name.startsWith("feed.xml.") && name.endsWith(".gz"), name);
            try (InputStream in = new GZIPInputStream(new FileInputStream(new File(day, name)))) {
                counts.add(parse(in).size());
            }
        }
        // The 600 items are split over two files, the first holding 499 and the second 101.
        assertEquals(List.of(499, 101), counts);
    }

    @Test
    void delimitedRowsBecomeItemsAndShortRowsKeepTheirValues() throws Exception {
        // The same rows in comma, pipe and tab form; the last row has only two of the three
        // columns.
        String[][] inputs = {
            {"rows.csv", "cusip,price,name\n912828XX1,99.5,Note A\n912828XX2,101\n"},
            {"rows.psv", "cusip|price|name\n912828XX1|99.5|Note A\n912828XX2|101\n"},
            {"rows.tsv", "cusip\tprice\tname\n912828XX1\t99.5\tNote A\n912828XX2\t101\n"},
        };
        ParsedRecord[] readers = {new CsvRecordReader(), new PipeDelimitedReader(), new TabDelimitedReader()};
        for (int i = 0; i < readers.length; i++) {
            File xml = new File(out, inputs[i][0] + ".xml");
            int records = readers[i].process(inputs[i][0],
                    new ByteArrayInputStream(inputs[i][1].getBytes(StandardCharsets.UTF_8)), xml, runner, 0);
            assertEquals(2, records, inputs[i][0]);
            List<Item> items = parse(new FileInputStream(xml));
            assertEquals(2, items.size(), inputs[i][0]);
            assertEquals("Note A", items.get(0).get("name_string"));
            // 101 is typed as an int here, and the short row gets no name field at all rather than
            // an empty one.
            assertEquals("101", items.get(1).get("price_int"));
            assertFalse(items.get(1).containsKey("name_string"));
        }
    }
}
