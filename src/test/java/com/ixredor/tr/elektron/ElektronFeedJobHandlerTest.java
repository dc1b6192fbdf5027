/*
 * Tests the feed job handlers as jobs. Each test serves feed.txt from a local market-data source,
 * writes a jobs.xml holding one feed job and its instrument groups, and then either starts the
 * whole job service or builds a single runner from the same definitions. Broadcasts reach the test
 * through feedListener, which keeps the latest NEW_EVENT per instrument and every NEW_ITEM. Under
 * the service, hubListener subscribes feedListener to each broadcaster the shared message manager
 * announces. tearDown stops the service, removes the hub listener and stops the source.
 */
package com.ixredor.tr.elektron;

import com.ixredor.common.jobcontrol.BondMarketEventMessageManager;
import com.ixredor.common.jobcontrol.IBondMarketEventBroadcaster;
import com.ixredor.common.jobcontrol.IBondMarketEventListener;
import com.ixredor.common.mapping.adapters.thomsonreuters.BondMarketEvent;
import com.ixredor.common.sets.Item;
import com.ixredor.jobs.Job2;
import com.ixredor.jobs.JobDefinitionsReader;
import com.ixredor.jobs.JobExecutor;
import com.ixredor.jobs.JobRunner;
import com.reuters.rfa.standin.MarketDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The feed jobs as the job-control service runs them, against the stand-in market-data source.
 */
class ElektronFeedJobHandlerTest
{
	/**
	 * Every group's settings element names this adapter class by its full name.
	 */
	private static final String ADAPTER = "com.ixredor.common.mapping.adapters.thomsonreuters.RicContributionAdapter";

	/** NEW_EVENT broadcasts of the feeds that register with the hub, by instrument. */
	private final Map<String, BondMarketEvent> events = new ConcurrentHashMap<String, BondMarketEvent>();

	/**
	 * NEW_ITEM parameters arrive from feed threads while the test thread reads the list, hence a
	 * thread-safe list.
	 */
	private final List<Object> items = new CopyOnWriteArrayList<Object>();

	/**
	 * Events are keyed by instrument_id, which is XYZ for the key XYZ=FINR, so a later event for
	 * the same instrument replaces the earlier one.
	 */
	private final IBondMarketEventListener feedListener = (msg, parm) -> {
		if (msg == IBondMarketEventBroadcaster.BondMarketEventMsg.NEW_EVENT)
		{
			events.put(((BondMarketEvent) parm).instrument_id, (BondMarketEvent) parm);
		}
		else if (msg == IBondMarketEventBroadcaster.BondMarketEventMsg.NEW_ITEM)
		{
			items.add(parm);
		}
	};

	/**
	 * Only NEW_BROADCASTER messages are used; each one's parameter is a broadcaster that then
	 * sends its events to feedListener.
	 */
	private final IBondMarketEventListener hubListener = (msg, parm) -> {
		if (msg == IBondMarketEventBroadcaster.BondMarketEventMsg.NEW_BROADCASTER)
		{
			((IBondMarketEventBroadcaster) parm).addListener(feedListener);
		}
	};

	private JobExecutor service;

	@AfterEach
	void tearDown()
	{
		if (service != null)
		{
			service.stop();
		}
		BondMarketEventMessageManager.getInstance().removeListener(hubListener);
		// The source is looked up at port 14002, the port startSource uses when the elektron.port
		// property is unset, and is stopped so that the next test can start it again.
		MarketDataSource.find("localhost", 14002).stop();
	}

	@Test
	void feedJobWritesDatedXmlAndBroadcastsEventsUntilStopped(@TempDir Path dir) throws Exception
	{
		FeedTestSupport.startSource("feed.txt", dir);
		BondMarketEventMessageManager.getInstance().addListener(hubListener);
		File out = dir.resolve("out").toFile();
		// There are two groups, XYZ=FINR streaming and ABC=FINR as a snapshot, and the output
		// element gives the job a folder for its XML.
		service = startService(dir, "com.ixredor.tr.elektron.ElektronFeedJobHandler",
				"<output path='" + out + "'/>", group("STREAMING", "", "XYZ=FINR") + group("SNAPSHOT", "", "ABC=FINR"));

		// await polls every 20 ms for up to 20 s; two entries mean that both instruments have sent
		// an event.
		FeedTestSupport.await(() -> events.size() == 2, "an event for each instrument");
		BondMarketEvent xyz = events.get("XYZ");
		assertEquals(99.5, xyz.price, 1e-9);
		assertEquals(5.25, xyz.yield, 1e-9);
		assertEquals(5.0, xyz.tenor, 0.01);
		assertEquals("FINR", xyz.source);
		assertEquals("B", xyz.bsd);
		assertEquals(101.25, events.get("ABC").price, 1e-9);
		assertEquals("S", events.get("ABC").bsd);
		// Neither group has a model here, so no NEW_ITEM is expected.
		assertTrue(items.isEmpty(), "items are broadcast only with a model or alwaysBroadcast");

		service.stop();
		// The gzipped XML is awaited only after the stop; gzFiles returns an empty list while out
		// does not exist, so the wait keeps polling.
		FeedTestSupport.await(() -> gzFiles(out).size() == 1, "the finished XML file");
		String xml = gunzip(gzFiles(out).get(0));
		assertTrue(xml.contains("XYZ=FINR") && xml.contains("ABC=FINR"), xml);
		// The XML carries the job's sourceTag value and the groups' subtypeTag value as well as
		// both keys.
		assertTrue(xml.contains("Elektron") && xml.contains("MarketEvent"), xml);
	}

	@Test
	void broadcastOnlyJobWritesNoXmlAndEndsWhenItsSnapshotsAreIn(@TempDir Path dir) throws Exception
	{
		FeedTestSupport.startSource("feed.txt", dir);
		File out = dir.resolve("out").toFile();
		// The job uses the NonIndexing handler and one snapshot group with both instruments, and
		// run is expected to return once both snapshots are in, even though an output path is
		// given.
		JobRunner runner = runner(dir, "com.ixredor.tr.elektron.NonIndexingElektronFeedJobHandler",
				"<output path='" + out + "'/>", group("SNAPSHOT", "", "XYZ=FINR", "ABC=FINR"));

		// The runner runs on a separate thread and is abandoned at 20 s, so a job that never ends
		// fails the test instead of hanging it.
		assertTimeoutPreemptively(Duration.ofSeconds(20), runner::run);
		assertFalse(runner.hasException(), () -> String.valueOf(runner.getException()));
		assertEquals(99.5, events.get("XYZ").price, 1e-9);
		assertEquals(4.75, events.get("ABC").yield, 1e-9);
		assertFalse(out.exists(), "no XML is written");
	}

	@Test
	void groupModelPricesEachEventThroughItsAddendum(@TempDir Path dir) throws Exception
	{
		FeedTestSupport.startSource("feed.txt", dir);
		// An empty output string means the job has no output element; the group's model element
		// names BenchmarkSpreadModel by its simple name.
		JobRunner runner = runner(dir, "com.ixredor.tr.elektron.NonIndexingElektronFeedJobHandler", "",
				group("SNAPSHOT", "<model name='BenchmarkSpreadModel'/>", "XYZ=FINR"));

		assertTimeoutPreemptively(Duration.ofSeconds(20), runner::run);
		assertFalse(runner.hasException(), () -> String.valueOf(runner.getException()));
		// XYZ's yield of 5.25 minus 4.0, times 100, gives 125.0 on the event. The same figures
		// appear on the single NEW_ITEM, which is broadcast because this group has a model.
		assertEquals(125.0, events.get("XYZ").spread, 1e-9);
		assertEquals(1, items.size());
		assertEquals(125.0, ((Item) items.get(0)).getDouble("spread"), 1e-9);
		assertEquals(4.0, ((Item) items.get(0)).getDouble("benchmark_yield"), 1e-9);
	}

	@Test
	void loginOfAUserTheServerDoesNotKnowFailsTheJob(@TempDir Path dir) throws Exception
	{
		File data = FeedTestSupport.copy("feed.txt", dir);
		// The data is edited before the source starts, so the job's login is refused from the
		// first attempt.
		FeedTestSupport.edit(data, "user root", "user metrics");
		FeedTestSupport.startSource(data);
		JobRunner runner = runner(dir, "com.ixredor.tr.elektron.NonIndexingElektronFeedJobHandler", "",
				group("STREAMING", "", "XYZ=FINR"));

		// Refused at once, not after the 20 s login timeout.
		assertTimeoutPreemptively(Duration.ofSeconds(10), runner::run);
		assertTrue(runner.hasException());
		// run returns normally here; the failure is read back as the runner's stored exception,
		// with this message.
		assertEquals("Login failed.", runner.getException().getMessage());
		assertTrue(events.isEmpty());
	}

	@Test
	void aStopWhileTheSessionStartsEndsAStreamingJob(@TempDir Path dir) throws Exception
	{
		FeedTestSupport.startSource("feed.txt", dir);
		JobRunner runner = runner(dir, "com.ixredor.tr.elektron.NonIndexingElektronFeedJobHandler", "",
				group("STREAMING", "", "XYZ=FINR"));
		// The stopper reacts to any broadcast whose parameter is this runner, so the job is
		// stopped while its session starts. The test passes if run then returns within 20 s with
		// no exception.
		IBondMarketEventListener stopper = (msg, parm) -> {
			if (parm == runner)
			{
				runner.stop();
			}
		};
		BondMarketEventMessageManager.getInstance().addListener(stopper);
		try
		{
			assertTimeoutPreemptively(Duration.ofSeconds(20), runner::run);
		}
		finally
		{
			// The listener is removed in finally so that a failed or timed-out run does not leave
			// it on the shared manager for later tests.
			BondMarketEventMessageManager.getInstance().removeListener(stopper);
		}
		assertFalse(runner.hasException(), () -> String.valueOf(runner.getException()));
	}

	/**
	 * The job's runner, made as the service makes it, with the test's listener.
	 */
	private JobRunner runner(Path dir, String handler, String output, String groups) throws Exception
	{
		// Parses the jobs.xml written for this test and takes its single job.
		Job2 job = new JobDefinitionsReader().read(writeJobs(dir, handler, output, groups)).get(0);
		// The handler class must have a no-argument constructor and be a JobRunner, and the next
		// cast also requires it to be an IBondMarketEventBroadcaster.
		JobRunner runner = (JobRunner) Class.forName(handler).getDeclaredConstructor().newInstance();
		runner.setJob(job);
		((IBondMarketEventBroadcaster) runner).addListener(feedListener);
		return runner;
	}

	private static String group(String type, String model, String... rics)
	{
		StringBuilder keys = new StringBuilder();
		for (String ric : rics)
		{
			keys.append("<key>").append(ric).append("</key>");
		}
		// Each group is an instruments element named bonds-TYPE whose path is the type, with one
		// key per RIC and the model markup inside settings. For example, group("SNAPSHOT", "",
		// "XYZ=FINR") gives the name bonds-SNAPSHOT, the path SNAPSHOT and a single key.
		return "<instruments name='bonds-" + type + "' path='" + type + "'><subtypeTag prefix='tr' value='MarketEvent'/>"
				+ keys + "<settings adapter='" + ADAPTER + "' timestamps='true'>" + model + "</settings></instruments>";
	}

	private static JobExecutor startService(Path dir, String handler, String output, String groups) throws Exception
	{
		writeJobs(dir, handler, output, groups);
		// The properties file only points jobs.file at jobs.xml, which writeJobs has just written
		// into the same folder.
		Files.write(dir.resolve("jobcontrol.properties"), "jobs.file=jobs.xml\n".getBytes(StandardCharsets.UTF_8));
		return JobExecutor.start(dir.resolve("jobcontrol.properties").toFile());
	}

	private static File writeJobs(Path dir, String handler, String output, String groups) throws Exception
	{
		// One job with id feed and an immediateOnce schedule, holding the caller's output markup,
		// a sourceTag and the groups.
		String jobs = "<jobs><job id='feed' handler='" + handler + "'>"
				+ "<schedule type='immediateOnce'/>" + output + "<sourceTag prefix='tr' value='Elektron'/>" + groups
				+ "</job></jobs>";
		// Files.write returns the path it wrote, so the caller gets the file to read back.
		return Files.write(dir.resolve("jobs.xml"), jobs.getBytes(StandardCharsets.UTF_8)).toFile();
	}

	private static List<File> gzFiles(File out)
	{
		try (Stream<Path> files = Files.walk(out.toPath()))
		{
			// Files.walk descends into subfolders, so .gz files are found at any depth below out.
			return files.map(Path::toFile).filter(f -> f.getName().endsWith(".gz")).collect(Collectors.toList());
		}
		catch (IOException e)
		{
			// A missing out folder makes the walk throw, and the empty list lets the caller keep
			// polling.
			return List.of();
		}
	}

	private static String gunzip(File file) throws Exception
	{
		try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(file)))
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
