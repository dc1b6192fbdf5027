package com.ixredor.jobs.schedule;

/**
 * A once-only schedule which has an initial offset of zero.
 * 
 */
public final class ImmediateOnceSchedule extends OnceSchedule
{
    public ImmediateOnceSchedule()
    {
        // The run is not held back; the delay is zero.
        super(0);
    }
}
