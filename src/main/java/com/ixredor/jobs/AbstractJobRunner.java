package com.ixredor.jobs;

import com.ixredor.common.calendar.UsBondMarketCalendar;
import com.ixredor.common.fileutils.ProcessedFileList;
import com.ixredor.common.models.Model;
import com.ixredor.jobs.control.TaskException;
import com.ixredor.jobs.format.FormatException;
import com.ixredor.jobs.schedule.Schedule;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base runner. It applies the job's schedule filter, processes files, and exposes the processed
 * files as a job parameter while child jobs start. Exceptions are recorded, not thrown out of run.
 */
public abstract class AbstractJobRunner implements JobRunner
{
	private final static Logger LOG = LoggerFactory.getLogger(AbstractJobRunner.class);
	private static final String PROCESSED_FILES_KEY = "processedFiles";
	private boolean alwaysRunning = false;
	private volatile boolean running = false;
	protected Job2 job;
	private Exception exception = null;
	private JobExecutor jobExecutor = null;
	private ProcessedFileList processedFiles = null;

	@Override
	public void setJobExecutor(JobExecutor jobExecutor)
	{
		this.jobExecutor = jobExecutor;
	}

	public JobExecutor getJobExecutor()
	{
		return this.jobExecutor;
	}

	@Override
	public void run()
	{
		// A fresh list each run, so files from earlier runs are not carried over.
		this.processedFiles = new ProcessedFileList();

		boolean runToday = true;
		// A job with no schedule runs every day.
		if(job.hasSchedule() == true)
		{
			Schedule schedule = job.getSchedule();
			// The first flag set wins: trading-days-only is checked before weekdays-only, which is
			// checked before weekends-only.
			runToday = false;
			int today = Model.today();
			if(schedule.isTradingDaysOnly())
			{
				/* See if today is a trading day. */
				runToday = UsBondMarketCalendar.isTradingDay(today);
			}
			else if(schedule.isWeekdaysOnly())
			{
				/* Only run this job on weekdays. */
				runToday = !UsBondMarketCalendar.isWeekend(today);
			}
			else if(schedule.isWeekendsOnly())
			{
				/* Only run this job on weekends. */
				runToday = UsBondMarketCalendar.isWeekend(today);
			}
			else
			{
				/* All is good. No trading day filtering is required. */
				runToday = true;
			}
		}

		if(runToday == true)
		{
			LOG.info("Running job: " + job.getId());

			// Skipped days leave the running flag untouched.
			running = true;

			try
			{
				// Run files.
				boolean process_next_job = processFiles();

				if(process_next_job)
				{
					// The parameter is set only when processing succeeded and at least one file
					// was recorded. It is removed again once the children have started.
					if(processedFiles.size() > 0)
					{
						job.putParameter(PROCESSED_FILES_KEY, processedFiles.toString());
					}
				}

				try
				{
					// Run child jobs; a failure here is recorded but does not
					// stop the parent job from completing.
					runChildJobs(process_next_job);
				}
				catch(Exception e)
				{
					recordException("Problem running one of job's (" + job.getId() + ") next jobs.", e);
				}

				// This also runs after a child failure, since that is caught above. If
				// processFiles throws, the parameter is neither set nor removed.
				job.removeParameter(PROCESSED_FILES_KEY);
			}
			catch(Exception e)
			{
				recordException("Problem running job: " + job.getId(), e);
			}
			finally
			{
				// With alwaysRunning set, isRunning stays true after the run ends.
				if(!alwaysRunning)
				{
					running = false;
					LOG.info("Done running job: " + job.getId());
				}
			}
		}
	}
	
	
	private void recordException(String msg, Exception e)
	{
		LOG.error(msg, e);
		// Only the latest exception is kept and nothing clears it, so hasException stays true
		// after later successful runs.
		exception = e;
	}

	/**
	 * Determines whether or not this job has an exception related to it.
	 * 
	 * @return <code>true</code> if an exception was recorded.
	 */
	@Override
	public boolean hasException()
	{
		if(exception != null)
		{
			return true;
		}

		return false;
	}

	/**
	 * Gets the exception thrown during this job's execution.
	 * 
	 * @return The exception.
	 */
	@Override
	public Exception getException()
	{
		return exception;
	}

	/**
	 * Causes the JobRunner to process files.
	 * 
	 * @return <code>true</code> if successful.
	 */
	protected abstract boolean processFiles() throws Exception;

	/**
	 * Prepares the set of files that the job has processed for saving with the job.
	 */
	private void saveProcessedFiles()
	{
		if(processedFiles.size() > 0)
		{
			job.putParameter(PROCESSED_FILES_KEY, processedFiles.toString());
		}
	}

	private void clearProcessedFiles()
	{
		job.removeParameter(PROCESSED_FILES_KEY);
	}
	
	private void runChildJobs(boolean process_next_job) throws TaskException
	{
		// Nothing happens without an executor or next jobs.
		if((jobExecutor != null) && job.hasNextJobs() == true)
		{
			ArrayList<TaskException> exceptions = new ArrayList<TaskException>();
			ArrayList<Future<?>> keys = new ArrayList<Future<?>>();
			for(ChildJob next_job : job.getNextJobs())
			{
				// After failed processing, only children marked always-run are started.
				if((process_next_job == true) || (process_next_job == false && next_job.isAlwaysRun() == true))
				{
					LOG.debug("Running job {} {} (relative to parent job).", next_job.getId(), next_job.isAsynchronous() ? "asynchronously" : "synchronously");
					String id = next_job.getId();
					try
					{
						Future<?> keyProvider;
						keyProvider = jobExecutor.startDependee(id, job.getParameters());
						// Only synchronous children have their keys collected.
						if((next_job.isAsynchronous() == false))
						{
							keys.add(keyProvider);
						}
					}
					catch(TaskException e)
					{
						String emsg = "Problem starting job: " + id;
						LOG.error(emsg);
						// Start failures are collected so the remaining children still start. Only
						// the first one is thrown after the loop.
						exceptions.add(new TaskException(emsg, e));
					}
				}
			}
			TaskException first_exception;
			// The parent waits for its synchronous children to finish.
			for(Future<?> key : keys)
			{
				try
				{
					key.get();
				}
				catch(Exception e)
				{
					exceptions.add(new TaskException("Problem waiting for a next job of job: " + job.getId(), e));
				}
			}
			if(exceptions.size() > 0)
			{
				first_exception = exceptions.get(0);
				throw first_exception;
			}
		}
	}

	/**
	 * Add a processed file entry.
	 * 
	 * @param file A file.
	 * @param process_count The number of times this file was processed.
	 */
	protected final void addProcessedFile(File file, int process_count)
	{
		processedFiles.addFile(file, process_count);
	}

	/**
	 * Sets whether or not the Runner should remain in a running state after all processing
	 * is complete.
	 * 
	 * @param persists <code>true</code> if the runner should stay in a running state.
	 */
	public void setAlwaysRunning(boolean persists)
	{
		alwaysRunning = persists;
	}

	@Override
	public boolean isRunning()
	{
		return running;
	}

	@Override
	public void stop()
	{
		// Default value.
	}

	@Override
	public void setJob(Job2 job)
	{
		this.job = job;
	}

	@Override
	public Job2 getJob()
	{
		return job;
	}

	/**
	 * A missing listener or path raises JobException, thrown unchecked even though no throws
	 * clause declares it.
	 */
	public String getOutputPath() {
		try {
			String path;
			if (!job.hasListener()) {
				throw new JobException("Job's output path has not been configured.");
			} else {
				OutputLocation location = job.getListener();
				if (!location.hasPath()) {
					throw new JobException("Job's output path is missing a path.");
				} else {
					path = location.getPath();
				}
			}
			return path;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public File getXmlOutputFileInSameDir(File inputFile) {
		// Example: "/in/a.csv" gives "/in/a.csv.xml"; the original extension is kept.
		String filename = getXmlOutputFileName(inputFile.getAbsolutePath());
		return new File(filename);
	}

	public File getXmlOutputFileInOutputDir(File input_file) {
		// Only the input's file name is used, placed under the job's output path.
		File output_file = new File(getOutputPath(), getXmlOutputFileName(input_file.getName()));
		return output_file;
	}

	public File getXmlOutputFileInOutputDir(String name) {
		File output_file = new File(getOutputPath(), getXmlOutputFileName(name));
		return output_file;
	}

	public String getXmlOutputFileName(String name) {
		String filename = name + ".xml";
		return filename;
	}

	@Override
	public boolean hasAsOfDate() {
		// By default a runner has no as-of date.
		return false;
	}

	@Override
	public Date getAsOfDate() throws JobException {
		return null;
	}

	@Override
	public String getAsOfTag() {
		return null;
	}

	/**
	 * Determines whether or not the given filename matches the job's context
	 * (if the context exists) and the job's token (if the token exists).
	 * 
	 * @param fname The filename.
	 * @return <code>true</code> if a match.
	 */
	public boolean fileMatchesJobCriteria(String fname)
	{
		boolean okay;

		try
		{
			okay = true;
			// The rendered context is a regular expression that must match the whole filename. The
			// token must be a suffix. A render failure counts as no match.
			if(job.getContext() != null && fname.matches(job.getContext().render(job.getParameters())) == false)
			{
				okay = false;
			}
			else if(job.getToken() != null && fname.endsWith(job.getToken()) == false)
			{
				okay = false;
			}
		}
		catch(FormatException e)
		{
			okay = false;
		}

		return okay;
	}

	// Rethrows any throwable without having to declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
