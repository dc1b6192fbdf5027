package com.ixredor.common.models.trim;

import com.ixredor.common.broadcast.EventBroadcaster;
import com.ixredor.common.models.Model;
import com.ixredor.common.models.Result;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Base model for trimming data older than a number of days.
 */

abstract public class TrimModel extends Model {

	private int keepDays;

	/**
	 * Rejects a negative keepDays, then computes the cutoff as the current time minus keepDays in
	 * the requested zone, and hands off to trimBefore.
	 */
	@Override
	protected final Result execute() throws Exception {
		final boolean force = isArgEmpty("force");
		// Stored in the field so subclasses can quote it in their prompts through getKeepDays.
		keepDays = getDayCount("keepDays", 365);

		if (keepDays < 0) {
			throw new Exception("Value for \"days\" cannot be negative.");
		}

		final String timezone = getStringOrDefault("timezone", "America/New_York");
		// TimeZone.getTimeZone falls back to GMT for an unrecognized ID; it does not throw.
		final TimeZone tz = TimeZone.getTimeZone(timezone);
		final Calendar cutoff = Calendar.getInstance(tz);
		// A keepDays of 0 gives a cutoff of the current time. A large keepDays rolls back across
		// year boundaries.
		cutoff.add(Calendar.DAY_OF_YEAR, -(keepDays));

		trimBefore(force, cutoff);

		return null;
	}

	protected abstract void trimBefore(boolean force, Calendar cutoff);

	/**
	 * @return the keepDays
	 */
	public int getKeepDays() {
		return keepDays;
	}

	/** {@inheritDoc} */
	@Override
	protected EventBroadcaster.DisplayType getDisplayType() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public boolean hasPopupDialog(String[] args) {
		return true;
	}

	/** Usage text describing the trim arguments. */
	public String usage() {
		return
			"-keepDays <# days of data to keep>" +
			"<br/>[-timezone <java formatted timezone>] defaults to \"America/New_York\">" +
			"<br/>[-force] don't prompt user";
	}
}
