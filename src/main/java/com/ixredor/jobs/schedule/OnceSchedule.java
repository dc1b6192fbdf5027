package com.ixredor.jobs.schedule;

import java.util.concurrent.TimeUnit;

/**
 * Responsible for running a report once only. This class returns information about the update
 * schedule.
 * 
 * @see Schedule
 * 
 */
public class OnceSchedule extends Schedule
{
    public OnceSchedule(long delay)
    {
        super(delay, TimeUnit.SECONDS);
    }

    @Override
    public final String describe()
    {
        return "once only";
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object obj)
    {
        boolean result = false;

        try
        {
            final OnceSchedule other = (OnceSchedule) obj;

            // Uses Schedule.equals, so interval and time unit must both match. A null or
            // non-OnceSchedule argument gives false through the catch.
            result = super.equals(other);
        }
        catch (final Exception e)
        {
            result = false;
        }

        return result;
    }

}
