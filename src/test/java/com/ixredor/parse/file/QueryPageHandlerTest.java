/*
 * Tests QueryPageHandler against a loopback site that plays a three-page form exchange: the login
 * page's form posts to /question, the question page checks the posted e-mail field and posts to
 * /answer, and the answer page returns the factor file as an attachment only when the posted
 * answer matches. One test runs the service until the parsed XML exists and checks its items. The
 * other runs the job once with a wrong answer and expects a failure mentioning 403 and no
 * downloaded file.
 */
package com.ixredor.parse.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.sets.Item;
import com.ixredor.common.web.LoopbackWebSite;
import com.ixredor.ingest.ServiceRuns;
import com.ixredor.jobs.JobRunner;
import com.ixredor.parse.ServiceJobs;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The factor site asks for an e-mail address, then for the answer to a secret question, and then
 * sends the factor file.
 */
class QueryPageHandlerTest {

	@TempDir
	File dir;

	static final String EMAIL = "analyst@example.com";
	static final String ANSWER = "blue";

	/**
	 * Builds a post form with a hidden view-state field, one text input and two submit buttons. A
	 * Cancel button comes before the named button, so the button to post is not simply the first
	 * submit on the form.
	 */
	static String form(String action, String input, String button, String value) {
		return "<html><body><form name=\"aspnetForm\" method=\"post\" action=\"" + action + "\">"
				+ "<input type=\"hidden\" name=\"__VIEWSTATE\" value=\"x\"/>"
				+ "<input type=\"text\" name=\"ctl00$main$" + input + "\"/>"
				+ "<input type=\"submit\" name=\"ctl00$main$other\" value=\"Cancel\"/>"
				+ "<input type=\"submit\" name=\"ctl00$main$" + button + "\" value=\"" + value + "\"/>"
				+ "</form></body></html>";
	}

	static LoopbackWebSite site(String factorFile) throws Exception {
		String factors;
		// Class.getResourceAsStream resolves a relative name against this class's package, so the
		// factor file must sit beside the test class; a missing resource gives null, and
		// readAllBytes then throws.
		try (InputStream in = QueryPageHandlerTest.class.getResourceAsStream(factorFile)) {
			factors = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		LoopbackWebSite site = new LoopbackWebSite();
		Map<String, String> html = Map.of("Content-Type", "text/html");
		site.handle("/login", exchange -> LoopbackWebSite.send(exchange, 200, html,
				form("/question", "tbEmailAddress", "btnQueryEmail", "Submit")));
		site.handle("/question", exchange -> {
			// A posted form encodes '@' as %40, so the check looks for the encoded e-mail. Any
			// other address still gets the question form, but with status 403.
			boolean known = LoopbackWebSite.body(exchange).contains("tbEmailAddress=" + EMAIL.replace("@", "%40"));
			LoopbackWebSite.send(exchange, known ? 200 : 403, html,
					form("/answer", "tbAnswer", "btnAnswerSecret", "Verify"));
		});
		site.handle("/answer", exchange -> {
			// The trailing '&' means another field must follow the answer, so an answer that only
			// begins with ANSWER, or one that comes last in the body, does not match.
			if (LoopbackWebSite.body(exchange).contains("tbAnswer=" + ANSWER + "&")) {
				// The attachment's file name is the resource name, and the output XML is named
				// after it.
				LoopbackWebSite.send(exchange, 200, Map.of("Content-Type", "application/octet-stream",
						"Content-Disposition", "attachment;filename=\"" + factorFile + "\""), factors);
			} else {
				LoopbackWebSite.send(exchange, 403, html, "<html><body>Wrong answer</body></html>");
			}
		});
		return site;
	}

	@Test
	void logsInAndParsesTheFactorFile() throws Exception {
		try (LoopbackWebSite site = site("SRF_201001.txt")) {
			File out = new File(dir, "out");
			// The expected XML name is the attachment name plus .xml.
			File xml = new File(out, "SRF_201001.txt.xml");
			ServiceRuns.run(dir, "", QueryPageHandler.class.getName(), "<source>" + site.url("/login")
					+ "</source><username>" + EMAIL + "</username><password>" + ANSWER + "</password><output path=\""
					+ out + "\"/>", () -> ServiceRuns.written(xml));

			List<Item> pools = ServiceJobs.items(xml);
			assertEquals(2, pools.size());
			assertEquals("FNR 2010-001", pools.get(0).get("series_string"));
			assertEquals("0.98765432", pools.get(0).get("factor_double"));
		}
	}

	@Test
	void aWrongAnswerDownloadsNothing() throws Exception {
		try (LoopbackWebSite site = site("SRF_201001.txt")) {
			// The password element carries red instead of ANSWER, so the answer page replies 403.
			JobRunner runner = ServiceRuns.runOnce(dir, "", QueryPageHandler.class.getName(), "<source>"
					+ site.url("/login") + "</source><username>" + EMAIL + "</username><password>red</password>"
					+ "<output path=\"" + dir + "/out\"/>");

			assertTrue(runner.hasException());
			// The whole stack trace is searched so that the status is found in a cause as well as
			// in the top message; the supplier prints the trace when the check fails.
			assertTrue(ExceptionUtils.getStackTrace(runner.getException()).contains("403"),
					() -> ExceptionUtils.getStackTrace(runner.getException()));
			assertFalse(new File(dir, "out/SRF_201001.txt").exists());
		}
	}
}
