package com.ixredor.common.mapping.adapters.thomsonreuters;

import com.ixredor.common.calendar.UsBondMarketCalendar;
import com.ixredor.common.mapping.IBondMarketEventAdapter;
import com.ixredor.common.models.Model;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Base class for Thomson Reuters bond market event adapters; provides
 * parsing of date and time of day text into timestamps.
 * 
 */
public abstract class TrEventAdapter implements IBondMarketEventAdapter
{
	/**
	 * Returns the epoch (new Date(0)) when the date text cannot be parsed. A missing or malformed
	 * time of day gives midnight in the given zone instead. TimeZone.getTimeZone yields GMT for an
	 * unknown zone ID.
	 */
	protected final Date parseDateTime (String dateText, String timeOfDay, final String timeZone)
	{
		TimeZone tz = TimeZone.getTimeZone(timeZone);
		Calendar cal = java.util.Calendar.getInstance(tz);

		int eventDate = parseDateCode(dateText);
		if (eventDate == Integer.MAX_VALUE) return new Date(0);

		// Calendar months are zero-based, so the 1-based month from the date code is reduced by
		// one.
		cal.set(Model.year(eventDate),
				Model.month(eventDate)-1, Model.day(eventDate));

		try
		{
			String[] parts = timeOfDay.split(":");
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
			cal.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
			// Seconds are optional: "09:30" sets 0 seconds, while "09:30:15" parses the third
			// part.
			cal.set(Calendar.SECOND, (parts.length == 2) ? 0 : Integer.parseInt (parts[2]));
			// Calendar.getInstance starts from the current time, so milliseconds must be cleared
			// explicitly.
			cal.set(Calendar.MILLISECOND, 0);
		}
		catch (Exception ignore)
		{
			/*
			 * The time of day is missing or malformed; fall back to midnight.
			 */
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
		}

		return cal.getTime();
	}

	/**
	 * Expects whitespace-separated day, month short name and year, in that order. Any parse or
	 * lookup failure returns Integer.MAX_VALUE as the invalid code.
	 */
	protected static int parseDateCode (String date)
	{		
		try
		{
			String[] parts = date.split("\\s+");
			int day = Integer.parseInt(parts[0]);	
			int year = Integer.parseInt(parts[2]);
			int month = UsBondMarketCalendar.MonthShortNames.getJavaCalCode(parts[1]) + 1; // convert to 1=JAN
			return Model.date(year, month, day);
		}
		catch (Exception whenParsingFailsReturnInvalidCode)
		{
			return Integer.MAX_VALUE;
		}
	}	
}
