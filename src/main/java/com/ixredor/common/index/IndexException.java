/*
 * Checked exception for failures building or writing the index. The public constructors take
 * either nothing or a message with its cause.
 */
package com.ixredor.common.index;

public final class IndexException extends java.lang.Exception
{

    public IndexException()
    {
        super();
    }
    
    @SuppressWarnings("unused")
	private IndexException(String msg)
    {
        super(msg);
    }
    
    @SuppressWarnings("unused")
	private IndexException(Throwable cause)
    {
        super(cause);
    }
    
    public IndexException(String message, Throwable cause){
    	super(message,cause);
    }
}
