package com.ixredor.parse.multi.core;

import com.ixredor.export.TagTypeRegistry;
import com.ixredor.parse.multi.MultiModeParser;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Geographic records: the loans of a pool in one state, with their count, unpaid balance and share
 * of the pool balance.
 * <p>
 * A record is the marker '2' in column 1, then fixed-width columns, then one line feed, which
 * counts toward the record length. Values are trimmed; the numeric columns hold hundredths.
 */
public final class ModeTwoParser extends FixedWidthParser {

	private static final String[] COLUMNS = { "pool_number", "state", "loan_count", "upb", "pct_upb" };
	private static final int[] WIDTHS = { 6, 2, 6, 14, 5 };
	private static final String[] NUMERIC_COLUMNS = { "upb", "pct_upb" };

	public ModeTwoParser(MultiModeParser owner) {
		super(owner);
	}

	@Override
	public char getMarker() {
		return '2';
	}

	@Override
	protected ArrayList<String> createColumnNames() {
		return new ArrayList<String>(Arrays.asList(COLUMNS));
	}

	/**
	 * Identifiers stay strings so their leading zeros are kept.
	 */
	@Override
	protected void configure(TagTypeRegistry settings) {
		settings.addStrings(true, "pool_number");
	}

	@Override
	protected ArrayList<String> getNumericColumns() {
		return new ArrayList<String>(Arrays.asList(NUMERIC_COLUMNS));
	}

	@Override
	protected int[] widths() {
		return WIDTHS;
	}
}
