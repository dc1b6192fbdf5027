package com.ixredor.jobs.schedule;

import java.util.concurrent.TimeUnit;

/**
 * A sub-class of FixedDelaySchedule with an initial delay of zero. Returns information about the update schedule inherited from FixedDelaySchedule.
 * 
 * @see Schedule
 * @see FixedDelaySchedule
 * 
 */
public final class ImmediateFixedDelaySchedule extends FixedDelaySchedule
{
    public ImmediateFixedDelaySchedule(long delay, TimeUnit units)
    {
        // The initial delay is always zero; only delay and units come from the caller.
        super(0, delay, units);
    }
}
