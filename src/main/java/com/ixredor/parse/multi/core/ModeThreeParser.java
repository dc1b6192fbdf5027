package com.ixredor.parse.multi.core;

import com.ixredor.export.TagTypeRegistry;
import com.ixredor.parse.multi.MultiModeParser;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Loan purpose records: the loans of a pool with one purpose code, with their count, unpaid balance
 * and share of the pool balance.
 * <p>
 * A record is the marker '3' in column 1, then fixed-width columns, then one line feed, which
 * counts toward the record length. Values are trimmed; the numeric columns hold hundredths.
 */
public final class ModeThreeParser extends FixedWidthParser {

	private static final String[] COLUMNS = { "pool_number", "loan_purpose", "loan_count", "upb",
			"pct_upb" };
	private static final int[] WIDTHS = { 6, 1, 6, 14, 5 };
	private static final String[] NUMERIC_COLUMNS = { "upb", "pct_upb" };

	public ModeThreeParser(MultiModeParser owner) {
		super(owner);
	}

	@Override
	public char getMarker() {
		return '3';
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
