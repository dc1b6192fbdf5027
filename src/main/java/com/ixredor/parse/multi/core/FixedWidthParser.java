package com.ixredor.parse.multi.core;

import com.ixredor.parse.multi.MultiModeParser;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The layout shared by the stream record parsers: the marker in column 1, then fixed-width
 * columns, then one line feed, which counts toward the record length. Values are trimmed.
 */
abstract class FixedWidthParser extends LineParser {

	FixedWidthParser(MultiModeParser owner) {
		super(owner);
	}

	/**
	 * The column widths, in column order. Read from the LineParser constructor, so it must not
	 * depend on instance fields.
	 */
	protected abstract int[] widths();

	/**
	 * The buffer holds the marker, the columns and the line feed.
	 */
	@Override
	protected final void setUp() {
		bufferSize = 2;
		for (int width : widths()) {
			bufferSize += width;
		}
		buffer = new char[bufferSize];
	}

	/**
	 * A short line is padded, so its missing columns come out empty.
	 */
	@Override
	protected final void splitLine(String line, ArrayList<String> copyHere) {
		splitChars(Arrays.copyOf(line.toCharArray(), bufferSize), copyHere);
	}

	@Override
	protected final void splitChars(char[] buffer, ArrayList<String> copyHere) {
		int start = 1;
		for (int width : widths()) {
			copyHere.add(new String(buffer, start, width).trim());
			start += width;
		}
	}
}
