package com.ixredor.parse.multi.core;

import com.ixredor.export.TagTypeRegistry;
import com.ixredor.parse.multi.MultiModeParser;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Pool records: pool number, CUSIP, issue and maturity dates (yyyyMMdd), coupon, original and
 * current balance.
 * <p>
 * A record is the marker '1' in column 1, then fixed-width columns, then one line feed, which
 * counts toward the record length. Values are trimmed; the numeric columns hold hundredths.
 */
public final class ModeOneParser extends FixedWidthParser {

	private static final String[] COLUMNS = { "pool_number", "cusip", "issue_date", "maturity_date", "coupon",
			"original_balance", "current_balance" };
	private static final int[] WIDTHS = { 6, 9, 8, 8, 6, 14, 14 };
	private static final String[] NUMERIC_COLUMNS = { "coupon", "original_balance",
			"current_balance" };

	public ModeOneParser(MultiModeParser owner) {
		super(owner);
	}

	@Override
	public char getMarker() {
		return '1';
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
		settings.addStrings(true, "pool_number", "cusip");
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
