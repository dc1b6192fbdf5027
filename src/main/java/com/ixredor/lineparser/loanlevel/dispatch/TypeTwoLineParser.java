package com.ixredor.lineparser.loanlevel.dispatch;

import com.ixredor.export.TagTypeRegistry;
import com.ixredor.lineparser.loanlevel.DispatchingLineParser;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Loan performance records: loan id, reporting period (yyyyMM), current balance, delinquency status
 * (months) and modification flag.
 * <p>
 * One record a line: the marker '2' in column 1, then fixed-width columns. Values are trimmed,
 * and columns past the end of a short line come out empty.
 */
public final class TypeTwoLineParser extends RecordParser {

	private static final String[] COLUMNS = { "loan_id", "reporting_period", "current_balance",
			"delinquency_status", "modification_flag" };
	private static final int[] WIDTHS = { 10, 6, 12, 2, 1 };

	public TypeTwoLineParser(DispatchingLineParser owner) {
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
		settings.addStrings(true, "loan_id");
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
