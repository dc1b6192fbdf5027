package com.ixredor.jobs;

import com.ixredor.common.config.MetricsDir;
import com.ixredor.common.logging.LoggerInitializer;
import com.ixredor.common.solr.ServerRegistry;
import com.ixredor.jobs.control.TaskException;
import com.ixredor.jobs.nameval.NameValue;
import com.ixredor.jobs.nameval.NameValueList;
import com.ixredor.jobs.schedule.FixedDelaySchedule;
import com.ixredor.jobs.schedule.FixedRateSchedule;
import com.ixredor.jobs.schedule.Schedule;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The job-control service. It reads the job definitions named in jobcontrol.properties and runs
 * each job on its schedule: every run gets a new runner of the job's handler class, which is handed
 * the job, this service as its job executor and, for a job with a serverUrl parameter, an indexing
 * listener. Child jobs start through startDependee.
 * <p>
 * Keys of jobcontrol.properties: <code>jobs.file</code> (the job definitions XML),
 * <code>servers.file</code> (servers.xml; default ~/.metrics/servers.xml when it exists) and
 * <code>headless.client.dir</code> (the headless client folder). Relative paths are taken from the
 * folder of the properties file.
 */
public class JobExecutor
{
	private static final Logger LOG = LoggerFactory.getLogger(JobExecutor.class);
	/** The job parameter naming the Solr server that a job's items are indexed into. */
	static final String SERVER_URL_KEY = "serverUrl";

	private final Properties properties;
	private final File baseDir;
	private final Map<String, Job2> jobs = new LinkedHashMap<String, Job2>();
	private final Map<String, JobRunner> runners = new HashMap<String, JobRunner>();
	private final ScheduledExecutorService scheduler;
	private final ExecutorService children = Executors.newCachedThreadPool();

	/**
	 * Creates the service for the given settings and valid jobs; nothing runs before start().
	 */
	public JobExecutor(Properties properties, File baseDir, List<Job2> definitions)
	{
		this.properties = properties;
		this.baseDir = baseDir;
		for(Job2 job : definitions)
		{
			jobs.put(job.getId(), job);
		}
		this.scheduler = Executors.newScheduledThreadPool(Math.max(1, jobs.size()));
	}

	/**
	 * Starts the service with the path of jobcontrol.properties; it runs until the process ends.
	 */
	public static void main(String[] args) throws Exception
	{
		if(args.length != 1)
		{
			System.err.println("Usage: JobExecutor <path of jobcontrol.properties>");
			System.exit(1);
		}
		final JobExecutor service = start(new File(args[0]));
		Runtime.getRuntime().addShutdownHook(new Thread(service::stop));
	}

	/**
	 * Sets up logging, the metrics folder and the Solr servers, reads the job definitions and
	 * schedules the jobs.
	 */
	public static JobExecutor start(File propertiesFile) throws Exception
	{
		LoggerInitializer.init(JobExecutor.class);
		final Properties properties = new Properties();
		try(InputStream in = new FileInputStream(propertiesFile))
		{
			properties.load(in);
		}
		final File baseDir = propertiesFile.getAbsoluteFile().getParentFile();
		final File metricsDir = MetricsDir.getInstance().getDir();
		File servers = resolve(baseDir, properties.getProperty("servers.file"));
		if(servers == null)
		{
			servers = new File(metricsDir, "servers.xml");
		}
		if(servers.exists())
		{
			ServerRegistry.getInstance().loadConfigFile(servers);
		}
		final File definitions = resolve(baseDir, properties.getProperty("jobs.file"));
		if(definitions == null)
		{
			throw new JobException("jobs.file is missing in " + propertiesFile.getAbsolutePath());
		}
		final JobExecutor service = new JobExecutor(properties, baseDir, new JobDefinitionsReader().read(definitions));
		service.start();
		return service;
	}

	private static File resolve(File baseDir, String path)
	{
		if(path == null || path.trim().length() == 0)
		{
			return null;
		}
		final File file = new File(path.trim());
		return file.isAbsolute() ? file : new File(baseDir, path.trim());
	}

	/**
	 * Schedules every job that has a schedule and whose handler is a JobRunner class. A job without
	 * a schedule runs only as a next job of another.
	 */
	public final void start()
	{
		for(Job2 job : new ArrayList<Job2>(jobs.values()))
		{
			try
			{
				runnerClass(job);
			}
			catch(JobException e)
			{
				LOG.error("Job not run: " + e.getMessage(), e);
				jobs.remove(job.getId());
				continue;
			}
			if(job.hasSchedule())
			{
				schedule(job);
			}
		}
	}

	private void schedule(final Job2 job)
	{
		final Schedule s = job.getSchedule();
		final Runnable run = () -> runJob(job, null);
		LOG.info("Scheduling job {} {}.", job.getId(), s.describe());
		if(s instanceof FixedRateSchedule)
		{
			scheduler.scheduleAtFixedRate(run, s.getInterval(), ((FixedRateSchedule)s).getPeriod(), s.getTimeUnit());
		}
		else if(s instanceof FixedDelaySchedule)
		{
			scheduler.scheduleWithFixedDelay(run, s.getInterval(), ((FixedDelaySchedule)s).getDelay(), s.getTimeUnit());
		}
		else
		{
			scheduler.schedule(run, s.getInterval(), s.getTimeUnit());
		}
	}

	private static Class<?> runnerClass(Job2 job) throws JobException
	{
		final Class<?> type;
		try
		{
			type = Class.forName(job.getHandler());
		}
		catch(ClassNotFoundException e)
		{
			throw new JobException("handler " + job.getHandler() + " not found (job " + job.getId() + ")", e);
		}
		if(!JobRunner.class.isAssignableFrom(type))
		{
			throw new JobException("handler " + job.getHandler() + " is not a JobRunner (job " + job.getId() + ")");
		}
		return type;
	}

	/**
	 * Runs the job once on the calling thread with a new runner, unless it is paused or its last
	 * runner is still running. The given parameters of a parent job are added to this run's own.
	 */
	final void runJob(Job2 definition, NameValueList parentParameters)
	{
		if(definition.isPaused())
		{
			LOG.info("Job {} is paused.", definition.getId());
			return;
		}
		final JobRunner runner;
		try
		{
			synchronized(runners)
			{
				final JobRunner last = runners.get(definition.getId());
				if(last != null && last.isRunning())
				{
					LOG.info("Job {} is still running; this run is skipped.", definition.getId());
					return;
				}
				final Job2 job = definition.forRun(parentParameters);
				runner = (JobRunner)runnerClass(job).getDeclaredConstructor().newInstance();
				runner.setJob(job);
				runner.setJobExecutor(this);
				final NameValueList parameters = job.getParameters();
				if(parameters != null && parameters.findValue(SERVER_URL_KEY) != null)
				{
					runner.addListener(new IndexingListener(job, parameters.findValue(SERVER_URL_KEY)));
				}
				runners.put(definition.getId(), runner);
			}
		}
		catch(Exception e)
		{
			LOG.error("Problem creating the runner of job " + definition.getId(), e);
			return;
		}
		runner.run();
	}

	/**
	 * Starts a next job of a parent job with the parent's parameters as they are at this call.
	 * 
	 * @return the handle a parent waits on for a synchronous next job
	 * @throws TaskException if no job has the id
	 */
	public Future<?> startDependee(String id, NameValueList parentParameters) throws TaskException
	{
		final Job2 job = jobs.get(id);
		if(job == null)
		{
			throw new TaskException("No job with id " + id, null);
		}
		final NameValueList parameters = new NameValueList();
		if(parentParameters != null)
		{
			for(NameValue nv : parentParameters)
			{
				parameters.add(nv.getName(), nv.getValue());
			}
		}
		return children.submit(() -> runJob(job, parameters));
	}

	/**
	 * Gets the folder of the headless client, from headless.client.dir; null when it is not set.
	 */
	public File getHeadlessClientDir()
	{
		return resolve(baseDir, properties.getProperty("headless.client.dir"));
	}

	/**
	 * Stops scheduling and stops the runners.
	 */
	public void stop()
	{
		scheduler.shutdownNow();
		children.shutdownNow();
		synchronized(runners)
		{
			for(JobRunner runner : runners.values())
			{
				runner.stop();
			}
		}
	}
}
