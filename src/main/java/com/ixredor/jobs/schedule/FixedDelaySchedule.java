/*
 * Holds an initial delay, stored as the inherited interval, together with a delay between runs and
 * a time unit, and renders them as a description. Equality compares the delay and the time unit
 * but not the initial delay.
 */
package com.ixredor.jobs.schedule;

import java.util.concurrent.TimeUnit;

/**
 * Responsible for deciding how long we should wait between report updates. This class returns information about the update schedule.
 * 
 * @see Schedule
 * 
 */
public class FixedDelaySchedule extends Schedule
{
    private long delay = 0;

    // -----------------------------------------------------------------------------------------------------------------

    public FixedDelaySchedule(long initialDelay, long inputDelay, TimeUnit inputUnit)
    {
        super(initialDelay, inputUnit);
        this.delay = inputDelay;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public final long getDelay()
    {
        return this.delay;
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public final String describe()
    {
        // The value shown as initialDelay is the inherited interval; all three numbers are in the
        // one time unit.
        return "at a fixed delay (initialDelay = " + this.getInterval() + "; delay = " + this.delay + "; timeUnit = " + this.getTimeUnit().name() + ")";
    }

    // -----------------------------------------------------------------------------------------------------------------
    
    @Override
    public boolean equals(Object obj)
    {
        boolean result = false;

        try
        {
            final FixedDelaySchedule other = (FixedDelaySchedule) obj;

            // With ignoreInterval set to true, schedules with a 5-minute delay and initial delays
            // of 0 and 10 are equal. A wrong type or a null argument throws inside the try and
            // yields false.
            result = (this.delay == other.delay) && super.matchesFields(other, true);
        }
        catch (final Exception e)
        {
            result = false;
        }

        return result;
    }

}
