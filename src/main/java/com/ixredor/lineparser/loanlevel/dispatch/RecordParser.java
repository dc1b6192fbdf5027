package com.ixredor.lineparser.loanlevel.dispatch;

import com.ixredor.export.ParsedRecord;
import com.ixredor.export.TagTypeRegistry;
import com.ixredor.lineparser.ParsingException;
import com.ixredor.lineparser.loanlevel.DispatchingLineParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Base for the parser of one record type, picked by its getMarker() character. The constructor
 * calls the subclass hooks createColumnNames() and configure() before the subclass constructor
 * body runs.
 */
public abstract class RecordParser {

	private DispatchingLineParser owner;

	private ArrayList<String> columnNames;
	private ArrayList<String> values;

	private TagTypeRegistry settings;

	private char[] buffer;
	private int bufferSize;

	public RecordParser(DispatchingLineParser owner) {
		this.owner = owner;
		// This runs before subclass fields are set, so createColumnNames() and configure() must
		// not depend on them.
		columnNames = createColumnNames();
		values = new ArrayList<String>();
		settings = new TagTypeRegistry();
		configure(settings);
	}

	public abstract char getMarker();

	/**
	 * The ArrayList returned here must match in size AND ORDER, the ArrayList
	 * of values that is turned in {@link #splitLine(String, ArrayList)}.
	 * <p>
	 * Its useful to set this in the constructor of the implementing class,
	 * although be aware that after passing it off to the superclass constructor
	 * (where this method is called with the intention of being defined in the
	 * subclass), the implementing class constructor is called, and in that
	 * second case it would be necessary to always be using the same ArrayList
	 * reference, instead of creating it anew each time.
	 */
	protected abstract ArrayList<String> createColumnNames();

	/** Use this to set up meta settings for name and value pairs.
	 *  This affects the setting of the {@link TagTypeRegistry} object. */
	protected abstract void configure(TagTypeRegistry settings);

	public final ParsedRecord.Fields parseLine(String wholeLine) throws ParsingException {
		ParsedRecord.Fields result = null;
		// The values list is reused for every line and must be cleared first, or one record's
		// values would carry into the next.
		values.clear();
		splitLine(wholeLine, values);
		result = buildResult();
		return result;
	}

	/**
	 * This must be over-ridden by a subclass to split a whole line into
	 * the {@link #values} format.
	 * 
	 * @throws ParsingException
	 */
	protected abstract void splitLine(String line, ArrayList<String> copyHere)
			throws ParsingException;

	private ParsedRecord.Fields buildResult() {

		ParsedRecord.Fields result = null;

		// An empty split gives null instead of a record holding only the two added pairs.
		if (values.size() > 0) {
			result = owner.new Fields(columnNames, values);
			ArrayList<String> names = result.getNames();
			ArrayList<String> vals = result.getValues();

			// Both pairs go in at index 0 in this order, so the result starts with subtype, then
			// asof, then the columns in order.
			names.add(0, "asof");
			vals.add(0, owner.getFileTimestamp().formatDate());
			names.add(0, "subtype");
			vals.add(0, owner.getDataSetType().code);
		}

		return result;
	}

	/**
	 * @param chunkSize
	 *            The buffer offset at which to start reading.
	 * @return true if more data was found, or false if the end of the stream
	 *         has been reached
	 */
	private boolean readChunk(Reader inputStream, final int chunkSize)
			throws IOException {

		boolean more = false;
		int readCount = 0;
		int startAt = chunkSize;
		int remaining = bufferSize - startAt;

		while (readCount != -1 && remaining > 0) {

			readCount = inputStream.read(null, startAt, remaining);

			if (readCount != -1) {
				startAt += readCount;
				remaining -= readCount;
				more = true;
			}
		}

		return more;

	}

	public final TagTypeRegistry getSettings() {
		return settings;
	}

}
