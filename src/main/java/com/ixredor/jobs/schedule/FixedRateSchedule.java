/*
 * Holds a period between runs, together with the inherited initial delay (interval) and time unit.
 * The no-argument constructor leaves period and interval at 0 and the unit at SECONDS.
 * DailySchedule and HourlySchedule use that constructor and then fill in the values through the
 * setters. describe is final, so every subclass reports itself in the same text.
 */
package com.ixredor.jobs.schedule;

import java.util.concurrent.TimeUnit;

/**
 * Responsible for deciding how long we should wait between report updates. This class returns information about the update schedule.
 * 
 * @see Schedule
 * 
 */

public class FixedRateSchedule extends Schedule
{
    private long period = 0;

    // -----------------------------------------------------------------------------------------------------------------

    public FixedRateSchedule()
    {
        super();
    }

    // -----------------------------------------------------------------------------------------------------------------

    public FixedRateSchedule(long initialDelay, long inputPeriod, TimeUnit inputUnit)
    {
        super(initialDelay, inputUnit);
        this.period = inputPeriod;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public final long getPeriod()
    {
        return this.period;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public final void setPeriod(long inputPeriod)
    {
        // Stored as given, with no conversion; it is read in whatever unit getTimeUnit returns, so
        // the two must be set consistently.
        this.period = inputPeriod;
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public final String describe()
    {
        // Example: a daily schedule prints "period = 86400; timeUnit = SECONDS", with its computed
        // wait until the first run shown as initialDelay.
        return "at a fixed rate (initialDelay = " + this.getInterval() + "; period = " + this.period + "; timeUnit = " + this.getTimeUnit().name() + ")";
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object obj)
    {
        boolean result = false;

        try
        {
            final FixedRateSchedule other = (FixedRateSchedule) obj;

            // The interval is left out, so subclasses whose interval depends on the clock at
            // construction still compare equal when their period and unit match. A wrong type or a
            // null argument gives false through the catch.
            result = (this.period == other.period) && super.matchesFields(other, true);
        }
        catch (final Exception e)
        {
            result = false;
        }

        return result;
    }

}
