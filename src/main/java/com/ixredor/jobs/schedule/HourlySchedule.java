/*
 * Builds a fixed-rate schedule measured in seconds, with a period of one hour, that fires at a
 * given offset into each hour. The offset may be in seconds or minutes. The constructor truncates
 * the current time to the hour and adds the offset. It then compares seconds-into-day with now,
 * setting the interval to the wait until that target, plus an hour if the target has already
 * passed this hour. Any other unit raises ScheduleException, which leaves the constructor
 * undeclared. Equality looks only at the offset and its unit.
 */
package com.ixredor.jobs.schedule;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DateUtils;

/**
 * A FixedRateSchedule with a period of one hour, starting at a given offset into the hour. Returns information about
 * the update schedule inherited from FixedRateSchedule.
 * 
 * @see Schedule
 * @see FixedRateSchedule
 * 
 */
public final class HourlySchedule extends FixedRateSchedule
{
    private static final long SECONDS_PER_HOUR = 60L * 60L;

    private long offset;
    private TimeUnit offsetUnit;

    // -----------------------------------------------------------------------------------------------------------------

    public HourlySchedule(long inputOffset, TimeUnit inputOffsetUnit)
    {
        super();

        try
        {
            this.offset = inputOffset;
            this.offsetUnit = inputOffsetUnit;

            this.setTimeUnit(TimeUnit.SECONDS);
            this.setPeriod(SECONDS_PER_HOUR);

            // Work out how long we should wait until the first update

            final Date now = DateUtils.truncate(new Date(), Calendar.HOUR);
            Date target;
            // The offset is cast to int. Only SECONDS and MINUTES are accepted, and the offset is
            // not reduced modulo an hour, so 70 minutes lands in the next hour.
            if (this.offsetUnit == TimeUnit.SECONDS)
                target = DateUtils.addSeconds(now, (int) this.offset);
            else if (this.offsetUnit == TimeUnit.MINUTES)
                target = DateUtils.addMinutes(now, (int) this.offset);
            else
                throw new ScheduleException("Unexpected time unit: " + this.offsetUnit);

            // Example: at 14:50:00 with an offset of 20 minutes, the target is 14:20, so desired =
            // 51600 and current = 53400. Because current > desired, interval = 51600 - 53400 +
            // 3600 = 1800, which is the next run at 15:20.
            final long desiredTime = DateUtils.getFragmentInSeconds(target, Calendar.DATE);

            final long currentTime = DateUtils.getFragmentInSeconds(new Date(), Calendar.DATE);
            long interval = 0;
            // Equal values give 0, meaning run at once; the hour is added only when the target is
            // strictly in the past.
            if (currentTime > desiredTime)
                interval = desiredTime - currentTime + SECONDS_PER_HOUR;
            else
                interval = desiredTime - currentTime;

            this.setInterval(interval);
        }
        catch (final Exception e)
        {
            // Passes the ScheduleException out unchanged from a constructor that declares none.
            throw sneakyThrow(e);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------

    private long secondsUntilNextRun()
    {
        // Same computation as the constructor, evaluated against the clock at the moment of the
        // call.
        try
        {
            final Date now = DateUtils.truncate(new Date(), Calendar.HOUR);
            Date target;
            if (this.offsetUnit == TimeUnit.SECONDS)
                target = DateUtils.addSeconds(now, (int) this.offset);
            else if (this.offsetUnit == TimeUnit.MINUTES)
                target = DateUtils.addMinutes(now, (int) this.offset);
            else
                throw new ScheduleException("Unexpected time unit: " + this.offsetUnit);

            final long desiredTime = DateUtils.getFragmentInSeconds(target, Calendar.DATE);

            final long currentTime = DateUtils.getFragmentInSeconds(new Date(), Calendar.DATE);
            long interval = 0;
            if (currentTime > desiredTime)
                interval = desiredTime - currentTime + SECONDS_PER_HOUR;
            else
                interval = desiredTime - currentTime;

            return interval;
        }
        catch (final Exception e)
        {
            throw sneakyThrow(e);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------

    private long getOffset()
    {
        return this.offset;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private TimeUnit getOffsetUnit()
    {
        return this.offsetUnit;
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public final boolean equals(Object obj)
    {
        boolean result = false;

        // Unlike the sibling schedules, this does not call super.equals; period and unit are fixed
        // by the constructor. Null fails instanceof and gives false. Example: (30, MINUTES) and
        // (1800, SECONDS) are not equal, since the unit must match exactly.
        if (!(obj instanceof HourlySchedule))
            return result;
        final HourlySchedule other = (HourlySchedule) obj;

        if (this.offset == other.offset)
            if (this.offsetUnit == other.offsetUnit)
                return true;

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
