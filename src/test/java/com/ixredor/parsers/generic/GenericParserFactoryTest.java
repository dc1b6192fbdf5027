/*
 * Writes a two-line PDF and runs GenericParserFactory on it with System.out captured. It then
 * checks that the printed text holds both lines. The run's end condition is that the captured
 * output contains "done".
 */
package com.ixredor.parsers.generic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.parse.ServiceJobs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenericParserFactoryTest {

	@TempDir
	File dir;

	/**
	 * The text of the job's own PDF is printed.
	 */
	@Test
	void textOfTheInputPdfIsPrinted() throws Exception {
		File in = ServiceJobs.writePdf(new File(dir, "in/notice.pdf"), "Notice of redemption", "Bonds due 2030.");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Output goes into the printed buffer for the length of the run; the finally block
		// restores the console stream even when the run throws, so later tests print normally.
		System.setOut(new PrintStream(printed, true));
		try {
			ServiceJobs.run(dir, GenericParserFactory.class.getName(), "<queue>" + in + "</queue><output path=\""
					+ new File(dir, "out") + "\"/>", () -> printed.toString().contains("done"));
		} finally {
			System.setOut(console);
		}
		String text = printed.toString();
		assertTrue(text.contains("Notice of redemption") && text.contains("Bonds due 2030."), text);
	}
}
