/*
 * Base for all schedules, holding an interval, a time unit and day filters. The fixed-rate and
 * fixed-delay describe methods print the interval as the initial delay. matchesFields is the
 * shared comparison, and those subclasses call it with the interval excluded; the base equals
 * keeps the interval in. isRunToday checks the filters against Model.today and
 * UsBondMarketCalendar. The trading-day flag takes precedence over weekdays, and weekdays over
 * weekends, so only the first flag set counts.
 */
package com.ixredor.jobs.schedule;

import com.ixredor.common.calendar.UsBondMarketCalendar;
import com.ixredor.common.models.Model;

import java.util.concurrent.TimeUnit;

/**
 * Responsible for deciding how long we should wait between report updates. This class returns information about the update schedule.
 * 
 */
public abstract class Schedule
{
    /**
     * Read in units of timeUnit; it defaults to 0 seconds when the no-argument constructor is
     * used.
     */
    private long interval = 0;
    private TimeUnit timeUnit = TimeUnit.SECONDS;
    private boolean enabled = true;

    /**
     * The three flags have independent setters and may all be set; isRunToday decides which one
     * applies.
     */
    private boolean tradingDaysOnly = false;
    private boolean weekdaysOnly = false;
    private boolean weekendsOnly = false;

    // -----------------------------------------------------------------------------------------------------------------

    public Schedule()
    {

    }

    // -----------------------------------------------------------------------------------------------------------------

    public Schedule(long inputInterval, TimeUnit inputUnit)
    {
        this.interval = inputInterval;
        this.timeUnit = inputUnit;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public final long getInterval()
    {
        return this.interval;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public final void setInterval(long interval)
    {
        this.interval = interval;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public final TimeUnit getTimeUnit()
    {
        return this.timeUnit;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public final void setTimeUnit(TimeUnit timeUnit)
    {
        this.timeUnit = timeUnit;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public abstract String describe();

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object obj)
    {
        // The base comparison includes the interval, so OnceSchedule instances built with delays
        // of 0 and 5 are not equal.
        return matchesFields(obj, false);
    }

    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Compares the interval and time unit with those of another schedule. Can optionally exclude the check on the
     * interval (used by consumers of this method)
     */
    public final boolean matchesFields(Object obj, boolean ignoreInterval)
    {
        boolean result = false;

        try
        {
            // A non-Schedule argument throws ClassCastException, and a null argument fails on the
            // field access; the catch turns both into false.
            final Schedule other = (Schedule) obj;

            boolean intResult = true;
            // When ignoreInterval is true, intResult stays true and only the units are compared;
            // otherwise the intervals must match first.
            if (!ignoreInterval)
            {
                intResult = false;

                if (!ignoreInterval)
                    intResult = (this.interval == other.interval);
            }

            // There is no unit conversion: (60, SECONDS) and (1, MINUTES) are not equal.
            boolean tuResult = false;
            if (intResult)
                tuResult = (this.timeUnit == other.timeUnit);

            result = tuResult;
        }
        catch (final Exception e)
        {
            result = false;
        }

        return result;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private boolean isEnabled()
    {
        return this.enabled;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private void setEnabled(boolean inputValue)
    {
        this.enabled = inputValue;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public final boolean isTradingDaysOnly()
    {
        return this.tradingDaysOnly;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public final void setTradingDaysOnly(boolean inputValue)
    {
        this.tradingDaysOnly = inputValue;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public final boolean isWeekdaysOnly()
    {
        return this.weekdaysOnly;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public final void setWeekdaysOnly(boolean inputValue)
    {
        this.weekdaysOnly = inputValue;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public final boolean isWeekendsOnly()
    {
        return this.weekendsOnly;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public final void setWeekendsOnly(boolean inputValue)
    {
        this.weekendsOnly = inputValue;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public final boolean isRunToday()
    {
        boolean result = true;

        final int today = Model.today();

        // Example: with both tradingDaysOnly and weekendsOnly set, only the trading-day check
        // runs. With no flag set, the result stays true.
        if (this.tradingDaysOnly)
            result = UsBondMarketCalendar.isTradingDay(today);
        else if (this.weekdaysOnly)
            result = !UsBondMarketCalendar.isWeekend(today);
        else if (this.weekendsOnly)
            result = UsBondMarketCalendar.isWeekend(today);

        return result;
    }

}
