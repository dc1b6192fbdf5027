/*
 * Trims the index by turning the cutoff from TrimModel into a timestamp range query running from
 * the epoch to the cutoff. Unless force is set, it shows the user that query for confirmation,
 * then deletes the matching records through deleteResults.
 */
package com.ixredor.common.models.trim;

import com.ixredor.common.broadcast.EventBroadcaster;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Model for trimming old records from the index.
 */

public class TrimIndexModel extends TrimModel {
	/** {@inheritDoc} */
	@Override
	protected final void trimBefore(boolean force, Calendar cutoff) {
		final Calendar beginning = Calendar.getInstance(cutoff.getTimeZone());
		// Epoch millisecond zero is the lower bound, so the range covers every record stamped up
		// to the cutoff.
		beginning.setTimeInMillis(0);

		StringBuilder queryBuffer = new StringBuilder();
		// No zone is set on the formatter, so both bounds print in the JVM default zone rather
		// than the cutoff's zone, at minute precision.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm z");

		// The result takes the form timestamp:["<start>" TO "<cutoff>"], a square-bracket range
		// with both ends inclusive.
		queryBuffer.append("timestamp:[\"");
		queryBuffer.append(dateFormat.format(beginning.getTime()));
		queryBuffer.append("\" TO \"");
		queryBuffer.append(dateFormat.format(cutoff.getTime()));
		queryBuffer.append("\"]");

		String query = queryBuffer.toString();

		// Without force, the user is shown the exact query before anything is deleted.
		if (!force) {
			confirm("Are you sure you want to delete all but the most recent "
					+ getKeepDays() + " days worth of data from the index?"
					+ "\n\nHere's the query that will be used: " + query);
		}

		deleteResults(query, !force, true);
	}

	/**
	 * Build a timestamp range query string ending at the given cutoff.
	 * 
	 * @param cutoff
	 * @return a query string
	 */
	private static String buildTimestampQuery(Calendar cutoff) {
		// Builds the same query string that trimBefore assembles inline.
		final Calendar beginning = Calendar.getInstance(cutoff.getTimeZone());
		beginning.setTimeInMillis(0);

		StringBuilder queryBuffer = new StringBuilder();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm z");

		queryBuffer.append("timestamp:[\"");
		queryBuffer.append(dateFormat.format(beginning.getTime()));
		queryBuffer.append("\" TO \"");
		queryBuffer.append(dateFormat.format(cutoff.getTime()));
		queryBuffer.append("\"]");

		return queryBuffer.toString();
	}

	@Override
	protected final EventBroadcaster.DisplayType getDisplayType() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public String getDescription() {
		return "Trim records from the index.";
	}

	/** {@inheritDoc} */
	@Override
	public String getTitle() {
		return "Trim Index";
	}
}
