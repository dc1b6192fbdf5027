package com.ixredor.lineparser.loanlevel.dispatch;

import com.ixredor.export.TagTypeRegistry;
import com.ixredor.lineparser.loanlevel.DispatchingLineParser;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Loan records: loan id, pool number, original and current balance, note rate, loan age and
 * remaining term in months, and state.
 * <p>
 * One record a line: the marker '1' in column 1, then fixed-width columns. Values are trimmed,
 * and columns past the end of a short line come out empty.
 */
public final class TypeOneLineParser extends RecordParser {

	private static final String[] COLUMNS = { "loan_id", "pool_number", "original_balance", "current_balance",
			"note_rate", "loan_age", "remaining_term", "state" };
	private static final int[] WIDTHS = { 10, 6, 12, 12, 6, 3, 3, 2 };

	public TypeOneLineParser(DispatchingLineParser owner) {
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
		settings.addStrings(true, "loan_id", "pool_number");
	}

	@Override
	protected void splitLine(String line, ArrayList<String> copyHere) {
		int start = 1;
		for (int width : WIDTHS) {
			int end = Math.min(start + width, line.length());
			copyHere.add(start < end ? line.substring(start, end).trim() : "");
			start += width;
		}
	}
}
