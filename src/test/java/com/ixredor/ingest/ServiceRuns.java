package com.ixredor.ingest;

import static org.junit.jupiter.api.Assertions.fail;

import com.ixredor.common.solr.SolrTestHost;
import com.ixredor.jobs.AbstractJobRunner;
import com.ixredor.jobs.Job2;
import com.ixredor.jobs.JobDefinitionsReader;
import com.ixredor.jobs.JobExecutor;
import com.ixredor.jobs.JobRunner;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;

/**
 * Runs one job given by its definition: through the job-control service on a run-once schedule,
 * or as the service makes a run (a new runner of the handler class holding the job), for tests
 * that look at the runner's recorded exception. The metrics folder (~/.metrics) is the tests' own.
 */
public final class ServiceRuns {

	private ServiceRuns() {
	}

	/**
	 * Writes jobs.xml (one job: its attributes, handler and elements) and jobcontrol.properties into
	 * dir, starts the service and stops it once done says so (failing after 60 s).
	 */
	public static void run(File dir, String attributes, String handler, String elements, Callable<Boolean> done)
			throws Exception {
		writeJobs(dir, attributes, handler, elements);
		start(dir, done);
	}

	/**
	 * As run, with the given job elements.
	 */
	public static void runJobs(File dir, String jobs, Callable<Boolean> done) throws Exception {
		dir.mkdirs();
		Files.writeString(new File(dir, "jobs.xml").toPath(), "<jobs>" + jobs + "</jobs>");
		start(dir, done);
	}

	/**
	 * Starts the service on dir's jobs.xml and stops it once done says so and every scheduled job
	 * has ended its run.
	 */
	private static void start(File dir, Callable<Boolean> done) throws Exception {
		SolrTestHost.metricsDir();
		File properties = new File(dir, "jobcontrol.properties");
		Files.writeString(properties.toPath(), "jobs.file=jobs.xml\n");
		int scheduled = Files.readString(new File(dir, "jobs.xml").toPath()).split("<schedule", -1).length - 1;
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getLogger(AbstractJobRunner.class).addAppender(appender);
		JobExecutor service = JobExecutor.start(properties);
		try {
			long end = System.currentTimeMillis() + 60000;
			while (!done.call() || log.toString().split("Done running job", -1).length - 1 < scheduled) {
				if (System.currentTimeMillis() > end) {
					fail("The job did not finish in time.");
				}
				Thread.sleep(100);
			}
		} finally {
			service.stop();
			Logger.getLogger(AbstractJobRunner.class).removeAppender(appender);
		}
	}

	/**
	 * Runs the job once on this thread, as the service runs it, and returns its runner.
	 */
	public static JobRunner runOnce(File dir, String attributes, String handler, String elements) throws Exception {
		JobRunner runner = runner(dir, attributes, handler, elements);
		runner.run();
		return runner;
	}

	/**
	 * A runner of the handler class holding the job read from the definition, as the service
	 * makes it for a run.
	 */
	public static JobRunner runner(File dir, String attributes, String handler, String elements) throws Exception {
		SolrTestHost.metricsDir();
		Job2 job = new JobDefinitionsReader().read(writeJobs(dir, attributes, handler, elements)).get(0);
		JobRunner runner = (JobRunner) Class.forName(handler).getDeclaredConstructor().newInstance();
		runner.setJob(job);
		return runner;
	}

	/**
	 * Runs the first of the jobs (job elements) once on this thread, as the service runs it, with a
	 * service holding all of them as its job executor, so its next jobs run too; returns its
	 * runner once its synchronous next jobs are done.
	 */
	public static JobRunner runOnce(File dir, String jobs) throws Exception {
		SolrTestHost.metricsDir();
		File file = new File(dir, "jobs.xml");
		dir.mkdirs();
		Files.writeString(file.toPath(), "<jobs>" + jobs + "</jobs>");
		List<Job2> definitions = new JobDefinitionsReader().read(file);
		JobExecutor service = new JobExecutor(new Properties(), dir, definitions);
		try {
			JobRunner runner = (JobRunner) Class.forName(handlerOf(file)).getDeclaredConstructor().newInstance();
			runner.setJob(definitions.get(0));
			runner.setJobExecutor(service);
			runner.run();
			return runner;
		} finally {
			service.stop();
		}
	}

	private static String handlerOf(File jobs) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(jobs).getDocumentElement()
				.getElementsByTagName("job").item(0).getAttributes().getNamedItem("handler").getNodeValue();
	}

	private static File writeJobs(File dir, String attributes, String handler, String elements) throws Exception {
		dir.mkdirs();
		File jobs = new File(dir, "jobs.xml");
		Files.writeString(jobs.toPath(), "<jobs><job id=\"job\" handler=\"" + handler + "\" " + attributes + ">"
				+ "<schedule type=\"once\"/>" + elements + "</job></jobs>");
		return jobs;
	}

	/** Whether every file is there, item XML up to its closing tag. */
	public static boolean written(File... files) throws Exception {
		for (File file : files) {
			if (!file.exists() || (file.getName().endsWith(".xml")
					&& !Files.readString(file.toPath()).trim().endsWith("</xml>"))) {
				return false;
			}
		}
		return true;
	}
}
