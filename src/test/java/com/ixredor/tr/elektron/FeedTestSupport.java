package com.ixredor.tr.elektron;

import com.ixredor.tr.elektron.client.ElektronClient;
import com.ixredor.tr.elektron.mapping.BenchmarkCurveMap;
import com.ixredor.tr.elektron.mapping.ElektronConnection;
import com.reuters.rfa.standin.MarketDataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Test data for the feed: copies a data file of the stand-in market-data source, starts the source
 * on this machine at the port the sessions use by default, and waits for results.
 */
public final class FeedTestSupport
{
	private FeedTestSupport()
	{
	}

	/**
	 * Copies the data file resource (below com/ixredor/tr/elektron/) to dir and serves it.
	 */
	public static File startSource(String resource, Path dir) throws Exception
	{
		return startSource(copy(resource, dir));
	}

	public static File copy(String resource, Path dir) throws Exception
	{
		File data = dir.resolve(resource).toFile();
		try (InputStream in = FeedTestSupport.class.getResourceAsStream("/com/ixredor/tr/elektron/" + resource))
		{
			Files.copy(in, data.toPath());
		}
		return data;
	}

	public static File startSource(File data)
	{
		MarketDataSource.start(Integer.parseInt(System.getProperty("elektron.port", "14002")), data);
		return data;
	}

	/**
	 * Edits the served data file; the source pushes the change to open streams.
	 */
	public static void edit(File data, String from, String to) throws Exception
	{
		String text = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains(from), "data file holds " + from);
		// Written beside it and moved in place, so that the source never reads a half-written file.
		Path edited = data.toPath().resolveSibling(data.getName() + ".edit");
		Files.write(edited, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
		Files.move(edited, data.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	public static void await(BooleanSupplier condition, String what) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("Timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Stops the process-wide client, relay and curve map, and forgets them so that the next test
	 * starts new ones.
	 */
	public static void stopConnection() throws Exception
	{
		for (Class<?> type : new Class<?>[] { BenchmarkCurveMap.class, ElektronConnection.class, ElektronClient.class })
		{
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			Object singleton = instance.get(null);
			if (singleton instanceof ElektronClient)
			{
				((ElektronClient) singleton).stopApp();
				((ElektronClient) singleton).waitForDone();
			}
			instance.set(null, null);
		}
	}
}
