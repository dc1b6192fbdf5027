package com.ixredor.common.calculator;

import com.ixredor.common.calendar.UsBondMarketCalendar;

import java.util.Calendar;

/**
 * Day count conventions supported by the analytic model.
 *
 */
public enum DayCountConvention 
{
	THIRTY_360,
	ACTUAL_360,
	ACTUAL_365,
	ACTUAL_ACTUAL,
	UNKNOWN;
	
	/**
	 * Indicates whether interest accrues from the scheduled date (true only for 30/360).
	 * 
	 * @return
	 */
	public final boolean accruesFromScheduledDate()
	{
		if (this == THIRTY_360) return true;
		return false;
	}
	
	/**
	 * Returns days-in-year assumption given supplied day-count convention.
	 * @param year
	 * @return
	 */
	public final int daysInYear(int year)
	{
		// UNKNOWN falls to the default of 365.
		switch(this)
		{
			case THIRTY_360 : return 360; 
			case ACTUAL_360 : return 360;
			case ACTUAL_365 : return 365;
			case ACTUAL_ACTUAL : 
			{
				if (UsBondMarketCalendar.isLeapYear(year)) return 366;
				else return 365;
			}
			default :  return 365;
		}
	}
	
	/**
	 * Returns days-in-year assumption given supplied day-count convention.
	 * 
	 * @param cal
	 * @return
	 */
	public final int daysInYear(Calendar cal)
	{
		switch(this)
		{
			case THIRTY_360 : return 360; 
			case ACTUAL_360 : return 360;
			case ACTUAL_365 : return 365;
			case ACTUAL_ACTUAL : 
			{
				if (UsBondMarketCalendar.isLeapYear(cal)) return 366;
				else return 365;
			}
			default :  return 365;
		}		
	}
	
	/**
	 * Parses common day count conventions as strings.
	 * 
	 * @param from		string to be parsed
	 * @return
	 */
	public static DayCountConvention parse(String from)
	{
		// Null input returns null, not UNKNOWN.
		if (from == null) return null;
		
		String dc = from.trim().toUpperCase();
		
		try 
		{
			// Enum names match after trimming and uppercasing, so " actual_360" parses. The
			// abbreviations below must match exactly, so any other spelling gives UNKNOWN.
			return valueOf (dc);
		}
		catch (Exception e)
		{
			if (dc.equals("30/360")) return THIRTY_360; 
			if (dc.equals("ACT/360")) return ACTUAL_360;
			if (dc.equals("ACT/365")) return ACTUAL_365;
			if (dc.equals("ACT/ACT")) return ACTUAL_ACTUAL;
			
			return UNKNOWN;
		}
	}	
}
