package com.ixredor.jobs.schedule;

/**
 * A general purpose exception class for containing errors regarding schedules.
 * 
 */
@SuppressWarnings("serial")
public final class ScheduleException extends Exception
{

    public ScheduleException()
    {
        super();
    }
    
    public ScheduleException(String message)
    {
        super(message);
    }
    
    private ScheduleException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Keeps the underlying error as the cause, as DailySchedule does when a time cannot be parsed.
     */
    public ScheduleException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
