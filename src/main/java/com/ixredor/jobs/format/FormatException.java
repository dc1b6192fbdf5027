package com.ixredor.jobs.format;

/**
 * A general purpose exception class for containing errors raised while rendering a format.
 * 
 */
@SuppressWarnings("serial")
public final class FormatException extends Exception
{

    public FormatException()
    {
        super();
    }
    
    private FormatException(String message)
    {
        super(message);
    }

    private FormatException(Throwable cause)
    {
        super(cause);
    }

    /**
     * DatePart uses this to wrap the SimpleDateFormat error together with the rejected pattern.
     */
    public FormatException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
    
}
