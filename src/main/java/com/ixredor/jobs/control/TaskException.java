/*
 * Checked exception for errors raised while managing a task; its public constructors take no
 * arguments, or a message together with a cause. Private helpers build a text trace of this
 * exception followed by each exception in its cause chain.
 */
package com.ixredor.jobs.control;

/**
 * A general purpose exception class for containing errors raised while managing a task.
 * 
 */
public final class TaskException extends Exception
{

    public TaskException()
    {
        super();
    }
    
    private TaskException(String message)
    {
        super(message);
    }
    
    private TaskException(Exception e)
    {
        super(e);
    }

    public TaskException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
    
    private TaskException(Throwable cause)
    {
        super(cause);
    }
  
    
    /**
     * The result is this exception's message and stack frames, followed by the same block for each
     * nested cause, with one tab-indented frame per line.
     */
    private String formatTrace()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(formatStack(this));
        sb.append(formatCauses(this));
        
        return sb.toString();
    }
    
    /**
     * Recurses down getCause until it returns null, so each cause's block follows its parent's.
     */
    private String formatCauses(Throwable e)
    {
        StringBuilder sb = new StringBuilder();

        Throwable cause = e.getCause();
        
        if(cause != null)
        {
            sb.append(formatStack(cause));
            
            sb.append(formatCauses(cause));            
        }
        
        return sb.toString();
    }

    private String formatStack(Throwable e)
    {
        StringBuilder sb = new StringBuilder();

        // StringBuilder appends a null message as the text "null".
        sb.append(e.getMessage());
        sb.append("\n");

        for (final StackTraceElement ste : e.getStackTrace())
        {
            sb.append("\t");
            sb.append(ste.toString());
            sb.append("\n");
        }

        return sb.toString();
    }
}
