/*
 * Reads records of several types from one file and picks, for each record, the sub-parser whose
 * marker equals its first character. In stream mode, which is the default and is never changed
 * here, one char is read as the marker and the sub-parser reads the rest of the record from the
 * same reader. In line mode, a whole line is read and its first char picks the sub-parser. Each
 * sub-parser gets this object as its owner and reads the format code and timestamp from it when
 * building a record.
 */
package com.ixredor.parse.multi;

import com.ixredor.common.report.timestamp.TimestampParser;
import com.ixredor.export.TagTypeRegistry;
import com.ixredor.lineparser.DataSetType;
import com.ixredor.lineparser.BufferedLineParser;
import com.ixredor.lineparser.ParsingException;
import com.ixredor.parse.multi.core.LineParser;
import com.ixredor.parse.multi.core.ModeFourParser;
import com.ixredor.parse.multi.core.ModeOneParser;
import com.ixredor.parse.multi.core.ModeThreeParser;
import com.ixredor.parse.multi.core.ModeTwoParser;

import java.io.BufferedReader;
import java.io.IOException;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiModeParser extends BufferedLineParser {

	private static final Logger LOG = LoggerFactory
			.getLogger(MultiModeParser.class);

	private static final int MODE_LINE = 0;
	private static final int MODE_STREAM = 1;

	private int mode = MODE_STREAM;
	private DataSetType format;
	private TimestampParser timestamp;
	/**
	 * Set on every record read. getTagRules returns the settings of the sub-parser that handled
	 * the last record, so a readRecord call that picks a parser must come first.
	 */
	private LineParser activeParser = null;

	private ModeOneParser parserOne;
	private ModeTwoParser parserTwo;
	private ModeThreeParser parserThree;
	private ModeFourParser parserFour;

	public MultiModeParser(DataSetType format, TimestampParser timestamp) {
		this.format = format;
		this.timestamp = timestamp;
		parserOne = new ModeOneParser(this);
		parserTwo = new ModeTwoParser(this);
		parserThree = new ModeThreeParser(this);
		parserFour = new ModeFourParser(this);
	}

	public final DataSetType getFormat() {
		return format;
	}

	public final TimestampParser getTimestamp() {
		return timestamp;
	}

	@Override
	protected final Fields readRecord(Object reader) throws ParsingException,
			IOException {

		Fields parsed = null;

		BufferedReader buffered = (BufferedReader) reader;

		if (mode == MODE_STREAM) {

			// lookahead one byte for data marker
			int marker = buffered.read();

			// At end of input read() gives -1 and null is returned; parseStream can also return
			// null when nothing follows the marker.
			if (marker != -1) {
				activeParser = selectParser((char) marker);
				parsed = activeParser.parseStream(buffered);
			}

		} else if (mode == MODE_LINE) {

			String line = null;

			// read the line into a string
			line = buffered.readLine();

			// An empty line returns null, the same as end of input.
			if (line != null && line.length() > 0) {
				activeParser = selectParserFor(line);
				parsed = activeParser.parseLine(line);
			}
		}

		return parsed;
	}

	@SneakyThrows
	private LineParser selectParser(char marker) {
		// Markers are tested in order, so if two sub-parsers shared a marker the first would win.
		LineParser selectedParser;

		// switch parser based on first character
		if (parserOne.getMarker() == marker) {
			selectedParser = parserOne;
		} else if (parserTwo.getMarker() == marker) {
			selectedParser = parserTwo;
		} else if (parserThree.getMarker() == marker) {
			selectedParser = parserThree;
		} else if (parserFour.getMarker() == marker) {
			selectedParser = parserFour;
		} else {

			// A line break where a marker is expected hints that the file is line-based.
			if (marker == '\r' || marker == '\n') {
				LOG.warn("Possible that file uses newlines and you are operating in single line mode?");
			}

			throw new ParsingException("Unknown parser type for char: "
					+ marker);
		}
		return selectedParser;
	}

	private LineParser selectParserFor(String line) {
		char marker = line.charAt(0);
		return selectParser(marker);
	}

	@Override
	protected final TagTypeRegistry getTagRules() {
		return activeParser.getSettings();
	}

}
