/*
 * Runs a DownloadJob subclass through the job service against a loopback web site and checks what
 * lands in the output folder. The job fills its source URL template with today's date and job
 * parameters and sends its username and password by Basic auth. It saves the response under the
 * Content-Disposition file name, then converts it to item XML with the CSV reader. A failing
 * response is retried as the job's retry policy says, after which the runner holds the exception.
 */
package com.ixredor.http.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.ixredor.common.web.LoopbackWebSite;
import com.ixredor.export.CsvRecordReader;
import com.ixredor.export.StreamHandler;
import com.ixredor.ingest.ServiceRuns;
import com.ixredor.jobs.JobRunner;
import com.ixredor.parse.ServiceJobs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DownloadJobTest {

	@TempDir
	File dir;

	/** A download job whose files are CSV. */
	public static class CsvDownloadJob extends DownloadJob {
		/**
		 * Returning a CsvRecordReader is what turns each saved file into an .xml file of items in
		 * the output folder.
		 */
		@Override
		public StreamHandler saveProcessedFiles() {
			return new CsvRecordReader();
		}
	}

	/**
	 * The exact header value for user reader and password pw; the site compares it as a plain
	 * string.
	 */
	static final String AUTH = "Basic " + Base64.getEncoder().encodeToString("reader:pw".getBytes(StandardCharsets.UTF_8));

	/**
	 * The URL is the job's template with today's date and a parameter; the site asks for the
	 * job's credentials and names the file in Content-Disposition.
	 */
	@Test
	void downloadsTheTemplatedUrlUnderTheNameTheSiteGivesAndConvertsIt() throws Exception {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		try (LoopbackWebSite site = new LoopbackWebSite()) {
			site.handle("/data/", exchange -> {
				// Without that header the site answers 401 with a Basic challenge, so the file is
				// only served once credentials are sent.
				if (!AUTH.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
					LoopbackWebSite.send(exchange, 401, Map.of("WWW-Authenticate", "Basic realm=\"data\""), "");
				} else if (exchange.getRequestURI().getPath().equals("/data/" + today + "/east.csv")) {
					LoopbackWebSite.send(exchange, 200, Map.of("Content-Type", "text/csv",
							"Content-Disposition", "attachment;filename=\"prices-east.csv\""), "cusip,price\nAAA,101.5\n");
				} else {
					LoopbackWebSite.send(exchange, 404, Map.of(), "");
				}
			});
			File out = new File(dir, "out");
			File xml = new File(out, "prices-east.csv.xml");
			// The last argument is the condition the run waits for: the converted XML has been
			// written.
			ServiceRuns.run(dir, "", CsvDownloadJob.class.getName(), "<source>" + site.url("/data/{yyyymmdd}/{region}.csv")
					+ "</source><parameter name=\"region\" value=\"east\"/><username>reader</username>"
					+ "<password>pw</password><output path=\"" + out + "\"/>", () -> ServiceRuns.written(xml));

			// The raw file keeps the name from Content-Disposition, prices-east.csv, not east.csv
			// from the URL.
			assertTrue(new File(out, "prices-east.csv").exists());
			assertEquals("101.5", ServiceJobs.items(xml).get(0).get("price_double"));
		}
	}

	/**
	 * A missing page is fetched again as the retry policy says, then fails the job.
	 */
	@Test
	void notFoundFailsTheJobAfterTheRetries() throws Exception {
		AtomicInteger requests = new AtomicInteger();
		try (LoopbackWebSite site = new LoopbackWebSite()) {
			site.handle("/", exchange -> {
				requests.incrementAndGet();
				LoopbackWebSite.send(exchange, 404, Map.of(), "no such file");
			});
			JobRunner runner = ServiceRuns.runOnce(dir, "", CsvDownloadJob.class.getName(), "<source>"
					+ site.url("/missing.csv") + "</source><retry retries=\"1\" delay=\"0\"/><output path=\"" + dir
					+ "/out\"/>");

			// retries of 1 means the first request plus one retry, so 2 in all.
			assertEquals(2, requests.get());
			// The 404 may be wrapped, so the cause chain is searched for the HtmlUnit status
			// exception to read its code.
			Throwable cause = ExceptionUtils.getThrowableList(runner.getException()).stream()
					.filter(t -> t instanceof FailingHttpStatusCodeException).findFirst().orElseThrow();
			assertEquals(404, ((FailingHttpStatusCodeException) cause).getStatusCode());
			assertFalse(new File(dir, "out/missing.csv").exists());
		}
	}

	/**
	 * A name in Content-Disposition that leads out of the output folder is refused.
	 */
	@Test
	void refusesAFileNameOutsideTheOutputFolder() throws Exception {
		try (LoopbackWebSite site = new LoopbackWebSite()) {
			// The site offers ../escaped.csv, which would resolve to dir, one level above out.
			site.handle("/", exchange -> LoopbackWebSite.send(exchange, 200, Map.of("Content-Type", "text/csv",
					"Content-Disposition", "attachment;filename=\"../escaped.csv\""), "a\n1\n"));
			JobRunner runner = ServiceRuns.runOnce(dir, "", CsvDownloadJob.class.getName(), "<source>"
					+ site.url("/f.csv") + "</source><output path=\"" + dir + "/out\"/>");

			assertTrue(ExceptionUtils.getStackTrace(runner.getException()).contains("outside the output path"));
			assertFalse(new File(dir, "escaped.csv").exists());
		}
	}
}
