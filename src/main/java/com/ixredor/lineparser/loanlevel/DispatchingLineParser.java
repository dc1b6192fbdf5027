/*
 * Reads loan-level input one line at a time and hands each line to one of two record parsers,
 * chosen by its first character. readRecord stores the chosen parser in activeParser, and
 * getTagRules returns that parser's settings, so the tag rules follow the most recently dispatched
 * line. Both sub-parsers are built once with a reference back to this object, whose getters expose
 * the data set type and file timestamp.
 */
package com.ixredor.lineparser.loanlevel;

import com.ixredor.common.report.timestamp.TimestampParser;
import com.ixredor.export.ParsedRecord;
import com.ixredor.export.TagTypeRegistry;
import com.ixredor.lineparser.DataSetType;
import com.ixredor.lineparser.BufferedLineParser;
import com.ixredor.lineparser.ParsingException;
import com.ixredor.lineparser.loanlevel.dispatch.RecordParser;
import com.ixredor.lineparser.loanlevel.dispatch.TypeOneLineParser;
import com.ixredor.lineparser.loanlevel.dispatch.TypeTwoLineParser;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * The first character of each line selects the parser used for it:
 *
 * 1 - type one parser
 * 2 - type two parser
 */
public final class DispatchingLineParser extends BufferedLineParser {
    private DataSetType dataSetType;
    private TimestampParser fileTimestamp;
    /**
     * Null until the first non-empty line is read, and getTagRules depends on it being set.
     */
    private RecordParser activeParser = null;
    private TypeOneLineParser typeOneParser;
    private TypeTwoLineParser typeTwoParser;

    public DispatchingLineParser(final DataSetType dts, final TimestampParser fts) {
        this.dataSetType = dts;
        this.fileTimestamp = fts;
        typeOneParser = new TypeOneLineParser(this);
        typeTwoParser = new TypeTwoLineParser(this);
    }

    public final DataSetType getDataSetType() {
        return dataSetType;
    }
    public final TimestampParser getFileTimestamp() {
        return fileTimestamp;
    }
    @Override
    protected final ParsedRecord.Fields readRecord(final Object rdr) throws ParsingException, IOException {
        BufferedReader brdr = (BufferedReader)rdr;
        ParsedRecord.Fields fields = null;
        String line = brdr.readLine();
        // A null line at end of input and an empty line both return null fields and leave
        // activeParser unchanged.
        if (line != null && line.length() > 0) {
            activeParser = selectParser(line);
            fields = activeParser.parseLine(line);
        }
        return fields;
    }
    /**
     * Any first character other than 1 or 2 fails with ParsingException, for example a line
     * starting with H.
     */
    private RecordParser selectParser(String line) throws ParsingException {
        char c = line.charAt(0);
        RecordParser parser;
        if ('1' == c) {
            parser = typeOneParser;
        } else if ('2' == c) {
            parser = typeTwoParser;
        } else {
            throw new ParsingException("Unknown parser type for char: " + c);
        }
        
        return parser;
    }
    @Override
    protected final TagTypeRegistry getTagRules() {
        return activeParser.getSettings();
    }
}
