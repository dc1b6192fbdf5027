package com.ixredor.jobs;

import com.ixredor.common.broadcast.Broadcaster;

/**
 * Controls a job's execution.
 */
public interface ManagedJobRunner extends JobRunner, Broadcaster
{
	
}
