/*
 * Runs LoanLevelParserFactory through ServiceJobs on a loan file whose lines each begin with a
 * marker, then checks the items written. A second test calls DispatchingLineParser directly on a
 * line of another marker and expects it to fail. Both tests work with the as-of date 20100121.
 */
package com.ixredor.lineparser.loanlevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixredor.common.report.timestamp.TimestampParser;
import com.ixredor.common.sets.Item;
import com.ixredor.jobs.JobRunner;
import com.ixredor.lineparser.DataSetType;
import com.ixredor.lineparser.ParsingException;
import com.ixredor.parse.ServiceJobs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoanLevelParserFactoryTest {

	@TempDir
	File dir;

	@Test
	void linesGoToTheParserOfTheirMarker() throws Exception {
		// The name holds 012110, and every item is expected to carry asof_int 20100121.
		File in = ServiceJobs.copy(getClass(), "loans012110_a.txt", new File(dir, "in"));
		File xml = new File(dir, "out/loans012110_a.txt.xml");
		ServiceJobs.run(dir, LoanLevelParserFactory.class.getName(),
				"<queue>" + in + "</queue><output path=\"" + xml.getParent() + "\"/>", xml);

		List<Item> items = ServiceJobs.items(xml);
		assertEquals(3, items.size());
		for (Item item : items) {
			assertEquals("loanlevel", item.get("subtype_string"));
			assertEquals("20100121", item.get("asof_int"));
		}
		// Items follow the order of the file's lines: the first and third carry loan fields such
		// as state, and the second carries performance fields.
		Item loan = items.get(0);
		assertEquals("0000012345", loan.get("loan_id_string"));
		assertEquals("AB1234", loan.get("pool_number_string"));
		assertEquals("240512.77", loan.get("current_balance_double"));
		assertEquals("NY", loan.get("state_string"));
		Item performance = items.get(1);
		assertEquals("201001", performance.get("reporting_period_int"));
		assertEquals("N", performance.get("modification_flag_string"));
		assertEquals("CA", items.get(2).get("state_string"));
	}

	@Test
	void aLineOfAnotherMarkerStopsTheFile() throws Exception {
		// The parser is built directly so that process can be called on an in-memory stream,
		// without starting the service.
		DispatchingLineParser parser = new DispatchingLineParser(DataSetType.LOANLEVEL,
				new TimestampParser("20100121", null, TimeZone.getTimeZone("US/Eastern")));
		// The runner comes from an empty definition and is only handed to process.
		JobRunner runner = ServiceJobs.runner(dir, LoanLevelParserFactory.class.getName(), "");
		byte[] data = "3bad record\n".getBytes(StandardCharsets.US_ASCII);
		// The line begins with a marker this parser does not take, so process must throw
		// ParsingException rather than skip the line.
		assertThrows(ParsingException.class, () -> parser.process("loans012110_b.txt",
				new ByteArrayInputStream(data), new File(dir, "b.xml"), runner, 0));
	}
}
