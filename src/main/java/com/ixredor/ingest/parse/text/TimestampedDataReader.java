package com.ixredor.ingest.parse.text;

import com.ixredor.ingest.ProcessingException;
import com.ixredor.export.ConverterException;
import com.ixredor.export.ParsedRecord;
import com.ixredor.export.PipeDelimitedReader;
import com.ixredor.common.report.timestamp.TimestampException;
import com.ixredor.common.report.timestamp.TimestampParser;
import com.ixredor.common.filenames.FieldType;
import com.ixredor.common.filtertable.Workspace;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Simple pipe converter for reading raw data files. Adds the file name and
 * creation timestamp from the file header to each record.
 * 
 */
public final class TimestampedDataReader extends PipeDelimitedReader {
    private static final String TIMESTAMP_FIELD = "tw_timestamp";
    private static final String ASOF_FIELD = "tw_asof";
    private static final String TIME_FIELD = "tw_time";
    private static final String FILENAME_FIELD = "tw_filename";
    
    private static final String LAST_BUY_DATE_FIELD = Workspace.appendSuffix("lastbuydate", FieldType.STRING);
    private static final String LAST_BUY_TIME_FIELD = Workspace.appendSuffix("lastbuytime", FieldType.STRING);
    private static final String LAST_SELL_DATE_FIELD = Workspace.appendSuffix("lastselldate", FieldType.STRING);
    private static final String LAST_SELL_TIME_FIELD = Workspace.appendSuffix("lastselltime", FieldType.STRING);    
    private static final String LAST_BUY_TIMESTAMP_FIELD = "lastbuytimestamp";
    private static final String LAST_SELL_TIMESTAMP_FIELD = "lastselltimestamp";
    
    private static final TimeZone UTC_ZONE = TimeZone.getTimeZone("UTC");
    
    /**
     * The header is read once per reader instance; the first call consumes every line up to "Start
     * Data".
     */
    private boolean headerPending = true;
    
    /**
     * Matches are appended to these buffers, so a repeated FileName or CreateTime line is joined
     * onto the first value.
     */
    private StringBuilder fileName = new StringBuilder();
    private StringBuilder createTime = new StringBuilder();

    private TimestampParser timestamp = null;

    /**
     * Reads the raw data header (file name and creation time) on the first call,
     * then returns the next record, or null at the end of the data.
     */
    @Override
    @SneakyThrows
    protected final String[] readFields(BufferedReader r) {
        if(headerPending) {
            String line = r.readLine();
            // Header lines that match neither field are skipped. If "Start Data" never appears,
            // the whole input is consumed here and the following read finds no records.
            while(line!=null && !line.startsWith("Start Data")) {
                boolean matched = matchField(line, "FileName", fileName);
                if(!matched) {
                    matched = matchField(line, "CreateTime", createTime);
                    if(matched) {
                        try {
                            parseTimestamp(createTime.toString());
                        }
                        catch(ProcessingException e) {
                            // Wrapped as IOException so it leaves readFields like any other read
                            // failure.
                            throw new IOException("Problem setting timestamp.", e);
                        }
                    }
                }

                line = r.readLine();
            }
            headerPending = false;
        }
        String[] record = super.readFields(r);
        if(record!=null) {
            // If this is the end of data, then return null
            if(record.length==1 && record[0].startsWith("End Data")) {
                return null;
            }
        }

        return record;
    }

    /**
     * Look for a particular field in a source document header. Return true if the match
     * was found, false otherwise. Places the match in the indicated target buffer.
     */
    private static boolean matchField(String line, String fieldName, StringBuilder target) {
        // matches() needs the whole line, so the field name must start the line; spaces around '='
        // are optional. "FileName = a.txt" captures "a.txt", but " FileName=a.txt" with a leading
        // space does not match.
        Pattern p = Pattern.compile(fieldName + "\\s*=\\s*(.*)");

        Matcher m = p.matcher(line);
        boolean isMatch = m.matches();
        if(isMatch) {
            String val = m.group(1);
            target.append(val);
        }
        return isMatch;
    }
    
    /**
     * Parse a date/time stamp field in the form EEE MMM dd HH:mm:ss yyyy, and 
     * set the timestamp field in the reader.
     */
    private void parseTimestamp(String ts) throws ProcessingException {
        String format = "EEE MMM dd HH:mm:ss yyyy";
        Date parsed;
        try {
            // Strict parsing rejects out-of-range parts such as a 32nd day instead of rolling them
            // over.
            parsed = DateUtils.parseDateStrictly(ts, new String[]{format});
        }
        catch(ParseException e) {
            throw new ProcessingException("Problem parsing timestamp: " + ts, e);
        }
        // Parsing and formatting both use the default time zone, so the header's wall-clock digits
        // pass through unchanged and are then read as UTC.
        SimpleDateFormat dateOnly = new SimpleDateFormat("yyyyMMdd");
        String dateVal = dateOnly.format(parsed);
        
        SimpleDateFormat timeOnly = new SimpleDateFormat("HH:mm:ss");
        String timeVal = timeOnly.format(parsed);
        
        try {
            timestamp = new TimestampParser(dateVal, timeVal, UTC_ZONE);
        } catch (TimestampException ex) {
            throw new ProcessingException("Problem creating metrics timestamp for: " + dateVal + " / " + timeVal);
        }
    }
    
    /***
     * Add a timestamp and the file name to the data record.
     */
    @Override
    protected final ParsedRecord.Fields readRecord(Object record) throws ConverterException, IOException {
        ParsedRecord.Fields f = super.readRecord(record);
        if(f!=null) {
            f.addField(FILENAME_FIELD, fileName.toString(), 0);
            // Requires a CreateTime line in the header, since timestamp is only set when one was
            // parsed.
            f.addField(TIMESTAMP_FIELD, timestamp.toConvertedDate(), 0);
            f.addField(TIME_FIELD, timestamp.formatTime(), 0);
            f.addField(ASOF_FIELD, timestamp.formatDate(), 0);
            
            // Each record's own date and time columns are combined into one timestamp, read as
            // UTC.
            f.addTimestampField(LAST_BUY_TIMESTAMP_FIELD, LAST_BUY_DATE_FIELD, LAST_BUY_TIME_FIELD, UTC_ZONE);
            f.addTimestampField(LAST_SELL_TIMESTAMP_FIELD, LAST_SELL_DATE_FIELD, LAST_SELL_TIME_FIELD, UTC_ZONE);
        }
        return f;        
    }
}
