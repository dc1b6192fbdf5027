package com.ixredor.jobs.control;

import java.io.File;
import java.util.concurrent.Future;

/**
 * A task which can be managed (i.e. started, stopped, paused, reset).
 * 
 */
public interface Task
{

    /**
     * Initiates the task.
     */
    public void start();

    /**
     * Stop and terminate the task.
     */
    public void stop();
    
    /**
     * Get the current status of the task
     */
    public Future<?> getStatus();
    
    /**
     * Reset the task back to an initial state, ready to start again.
     */
    public void reset();
    
    /**
     * Implementations decide whether this may be null before start() or after reset(), so callers
     * should handle both cases.
     */
    public File getOutputFile();
    
    public boolean isActive();
    
    public boolean isPaused();
    
    public boolean isDone();
    
}
