package com.ixredor.parse.multi.core;

import com.ixredor.common.filenames.FieldType;
import com.ixredor.common.filtertable.Workspace;
import com.ixredor.export.ParsedRecord;
import com.ixredor.export.TagTypeRegistry;
import com.ixredor.lineparser.ParsingException;
import com.ixredor.parse.multi.MultiModeParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;

/** Base for the parsers of one record type in a multi-mode file, each
 *  chosen by its marker character. Subclasses split a record, read
 *  either from a stream or as a whole line, into values in the order
 *  of {@link #createColumnNames()}. Values of the numeric columns are
 *  divided by 100.
 */
public abstract class LineParser {

	private MultiModeParser owner;

	private ArrayList<String> columnNames;
	private ArrayList<String> values;
	private ArrayList<String> numericColumns;

	private TagTypeRegistry settings;

	/**
	 * The subclass must allocate these before parseStream is called. Index 0 is always taken by
	 * the marker.
	 */
	protected char[] buffer;
	protected int bufferSize;

	public LineParser(MultiModeParser owner) {
		this.owner = owner;
		// Order matters: createColumnNames, then setUp, then getNumericColumns, then configure.
		// Each runs before the subclass constructor body, so each can rely only on what earlier
		// hooks created.
		columnNames = createColumnNames();
		values = new ArrayList<String>();
		setUp();
		numericColumns = new ArrayList<String>();
		for(String s : getNumericColumns()){
			// buildResult matches names exactly and case-sensitively, so these entries must be
			// spelled exactly like the names in the built Fields.
			numericColumns.add(Workspace.appendSuffix(s.toLowerCase(), FieldType.STRING));
		}
		settings = new TagTypeRegistry();
		configure(settings);
	}

	public abstract char getMarker();

	/** The ArrayList returned here must match in size AND ORDER, the
	 * ArrayList of values that is turned in {@link #splitChars(char[], ArrayList)}.
	 * 
	 * Its useful to set this in the constructor of the implementing class, 
	 * although be aware that after passing it off to the superclass
	 * constructor (where this method is called with the intention of being
	 * defined in the subclass), the implementing class constructor is 
	 * called, and in that second case it would be necessary to always be
	 * using the same ArrayList reference, instead of creating it anew each
	 * time.  
	 */
	protected abstract ArrayList<String> createColumnNames();
	
	/** Use this to set up meta settings for name and value pairs.
	 *  This affects the setting of the {@link TagTypeRegistry} object. */
	protected abstract void configure(TagTypeRegistry settings);
	
	protected abstract ArrayList<String> getNumericColumns();
	
	protected abstract void setUp();

	/** Parses one record in stream mode. The marker character has
	 * already been read by the caller, so it is put back at the start
	 * of the buffer before the rest of the record is read.
	 * 
	 * @param readChannel Where the rest of the record is read from.
	 */
	public final ParsedRecord.Fields parseStream(Reader readChannel) throws ParsingException, IOException {

		ParsedRecord.Fields result = null;
		
		// we don't need to look for the marker in this case,
		// we know it was prepended and extracted in the caller
		buffer[0] = getMarker();

		int offset = 1;
		Arrays.fill(buffer, offset, bufferSize, '\0');
		if (!readChunk(readChannel, offset)) {
			return result;
		}
		
		values.clear();
		splitChars(buffer, values);
		
		result = buildResult();

		return result;
	}
	
	public final ParsedRecord.Fields parseLine(String wholeLine) throws ParsingException {
		ParsedRecord.Fields result = null;
		values.clear();
		splitLine(wholeLine, values);
		result = buildResult();
		return result;
	}

	/**
	 * This must be over-ridden by a subclass to split a whole line
	 * into the {@link #values} format. 
	 * @throws ParsingException 
	 */
	protected abstract void splitLine(String line, ArrayList<String> copyHere) throws ParsingException;

	private ParsedRecord.Fields buildResult() {
		
		ParsedRecord.Fields result = null;
		
		// An empty split gives null instead of a record holding only the two added pairs.
		if (values.size() > 0) {
			result = owner.new Fields(columnNames, values);
			ArrayList<String> names = result.getNames();
			ArrayList<String> vals = result.getValues();
			
			if(numericColumns != null && numericColumns.size() > 0){
				// This runs before the two pairs are added, so indices still follow column order.
				// For example, "500" becomes "5.0" and "1234" becomes "12.34".
				for (int i = 0; i < names.size(); i++) {
					String col = names.get(i);
					if (numericColumns.contains(col)) {
						try{
							// Any value that fails to parse is left unchanged. This includes empty
							// text and null, which the catch also covers.
							Double d = Double.parseDouble(vals.get(i));
							d/=100;
							vals.set(i, d.toString());
						} catch(Exception e){
							// not a number, leave the value as it is
						}
					}
				}
			}
			
			// Both pairs go in at index 0 in this order, so the result starts with subtype, then
			// asof, then the columns.
			names.add(0, "asof");
			vals.add(0, owner.getTimestamp().formatDate());
			names.add(0, "subtype");
			vals.add(0, owner.getFormat().code);
		}

		return result;
	}

	/**
	 * Reads into the buffer, starting at startAt, until the buffer is
	 * full or the stream ends.
	 * 
	 * @return true if more data was found, or false if the end of the 
	 * stream has been reached
	 * @throws IOException
	 */
	private boolean readChunk(Reader inputStream, final int startAt) throws IOException {

		boolean more = false;
		int readCount = 0;
		int index = startAt;
		// The space left is bufferSize - 1, which matches the one marker character parseStream
		// puts at index 0.
		int remaining = bufferSize - 1;

		// A short read does not end the loop; it keeps reading until the buffer is full or read()
		// returns -1.
		while (readCount != -1 && remaining > 0) {

			readCount = inputStream.read(buffer, index, remaining);

			if (readCount != -1) {
				index += readCount;
				remaining -= readCount;
				more = true;
			}
		}

		return more;

	}

	/** 
	 * Splits the record held in the buffer into values, appending
	 * them to copyHere.
	 * 
	 * @param buffer The char[] buffer holding the record.
	 * @throws ParsingException 
	 */
	protected abstract void splitChars(char[] buffer,
			ArrayList<String> copyHere) throws ParsingException;

	public final TagTypeRegistry getSettings() {
		return settings;
	}

}
