package com.ixredor.jobs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A handler for the service tests: it counts the runs of each job and keeps the processedFiles
 * parameter a run was given. A run of a job that has a latch in HOLD waits for it.
 */
public class RecordingJob extends BroadcastingJobRunner
{
	static final Map<String, AtomicInteger> RUNS = new ConcurrentHashMap<String, AtomicInteger>();
	static final Map<String, String> PROCESSED = new ConcurrentHashMap<String, String>();
	static final Map<String, CountDownLatch> HOLD = new ConcurrentHashMap<String, CountDownLatch>();
	static final Map<String, Boolean> FINISHED = new ConcurrentHashMap<String, Boolean>();

	static int runs(String id)
	{
		final AtomicInteger n = RUNS.get(id);
		return n == null ? 0 : n.get();
	}

	@Override
	protected boolean processFiles() throws Exception
	{
		RUNS.computeIfAbsent(job.getId(), k -> new AtomicInteger()).incrementAndGet();
		final String files = job.getParameters() == null ? null : job.getParameters().findValue("processedFiles");
		PROCESSED.put(job.getId(), files == null ? "" : files);
		final CountDownLatch hold = HOLD.get(job.getId());
		if(hold != null)
		{
			hold.await(20, TimeUnit.SECONDS);
		}
		FINISHED.put(job.getId(), true);
		return true;
	}
}
