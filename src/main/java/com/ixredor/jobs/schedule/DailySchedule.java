/*
 * Builds a fixed-rate schedule measured in seconds, with a period of one day and an initial delay
 * that makes the first run land at a parsed time of day. The constructor parses the time spec with
 * commons-lang DateUtils and sets the unit and period. It then sets the interval to the seconds
 * from now until that time, today or, once it has passed, tomorrow. Parse failures leave the
 * constructor as the checked ScheduleException without being declared. Equality compares the spec
 * text case-insensitively, plus the inherited period and unit.
 */
package com.ixredor.jobs.schedule;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DateUtils;

/**
 * A FixedRateSchedule with a period of one day, starting at a given time of day. Returns information about the update
 * schedule inherited from FixedRateSchedule.
 * 
 * @see Schedule
 * @see FixedRateSchedule
 * 
 */
public final class DailySchedule extends FixedRateSchedule
{
    private static final long SECONDS_PER_DAY = 24L * 60L * 60L;

    private String timeSpec = null;

    // -----------------------------------------------------------------------------------------------------------------

    public DailySchedule(String inputTimeSpec)
    {
        super();

        try
        {
            this.timeSpec = inputTimeSpec;

            Date seedTime = null;
            try
            {
                // The patterns are tried in order: "h:mma" as in "9:30PM", "h:mm a" as in "9:30
                // PM", and 24-hour "k:mm" as in "21:30". Only the time of day is used later.
                seedTime = DateUtils.parseDate(inputTimeSpec, new String[] {"h:mma", "h:mm a", "k:mm" });
            }
            catch (final ParseException e)
            {
                throw new ScheduleException("Problem parsing " + inputTimeSpec + " to time.", e);
            }

            this.setTimeUnit(TimeUnit.SECONDS);
            this.setPeriod(SECONDS_PER_DAY);

            // Work out how long we should wait until the first update

            final long desiredDayTime = DateUtils.getFragmentInSeconds(seedTime, Calendar.DATE);
            // Both values are seconds since midnight, from 0 to 86399. Example: desired 9:30 is
            // 34200 and now 22:00 is 79200, so interval = (86400 - 79200) + 34200 = 41400 seconds
            // (11.5 hours). Equal values give 0, meaning run at once.
            final long currentDayTime = DateUtils.getFragmentInSeconds(new Date(), Calendar.DATE);
            long interval = 0;
            if (desiredDayTime >= currentDayTime)
                interval = desiredDayTime - currentDayTime;
            else
                interval = (SECONDS_PER_DAY - currentDayTime) + desiredDayTime;

            this.setInterval(interval);
        }
        catch (final Exception e)
        {
            // Passes the ScheduleException (or any other exception) out unchanged, although the
            // constructor declares no checked exceptions.
            throw sneakyThrow(e);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------

    private static long secondsUntil(Date desiredTime)
    {
        // Same arithmetic as the constructor, evaluated against the clock at the moment of the
        // call.
        final long desiredDayTime = DateUtils.getFragmentInSeconds(desiredTime, Calendar.DATE);
        final long currentDayTime = DateUtils.getFragmentInSeconds(new Date(), Calendar.DATE);
        long interval = 0;
        if (desiredDayTime >= currentDayTime)
            interval = desiredDayTime - currentDayTime;
        else
            interval = (SECONDS_PER_DAY - currentDayTime) + desiredDayTime;

        return interval;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private String getTimeSpec()
    {
        return this.timeSpec;
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public final boolean equals(Object obj)
    {
        boolean result = false;

        try
        {
            final DailySchedule other = (DailySchedule) obj;

            // A non-DailySchedule fails the cast, and a null argument fails on other.timeSpec;
            // both land in the catch and give false. super.equals ignores the interval, so two
            // schedules built from the same spec at different times are equal even though their
            // initial delays differ.
            result = this.timeSpec.equalsIgnoreCase(other.timeSpec) && super.equals(obj);
        }
        catch (final Exception e)
        {
            result = false;
        }

        return result;
    }

    // -----------------------------------------------------------------------------------------------------------------

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
