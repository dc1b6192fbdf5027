/*
 * Queues a TESTC file made a minute older and a fixed-width terms file, runs
 * MuniTermsParserFactory through ServiceJobs, and waits for the first numbered chunk of terms.txt.
 * It then checks that chunk's description, rating and second description items, and that no chunk
 * was written for the TESTC file.
 */
package com.ixredor.muniterms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ixredor.common.sets.Item;
import com.ixredor.parse.ServiceJobs;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MuniTermsParserFactoryTest {

	@TempDir
	File dir;

	/**
	 * Fixed-width records become items of their cusip, written to numbered chunk files, and a
	 * security's description is kept when the file ends on its lines; a TESTC file, read first,
	 * gives nothing.
	 */
	@Test
	void fixedWidthRecordsAndTestFile() throws Exception {
		File in = new File(dir, "in");
		// The older modification time puts the TESTC file ahead of terms.txt in the queue.
		ServiceJobs.copy(getClass(), "testc.txt", in).setLastModified(System.currentTimeMillis() - 60000);
		ServiceJobs.copy(getClass(), "terms.txt", in);
		File out = new File(dir, "out");
		// Output goes to numbered chunks named after the input. The run ends once chunk 1 is
		// written, so only that chunk's items are checked.
		File chunk = new File(out, "terms.txt.1.xml");
		ServiceJobs.run(dir, MuniTermsParserFactory.class.getName(),
				"<queue>" + in + "</queue><output path=\"" + out + "\"/>", chunk);

		List<Item> items = ServiceJobs.items(chunk);
		assertEquals(3, items.size());
		Item description = items.get(0);
		assertEquals("description", description.get("subtype_string"));
		assertEquals("123456AB7", description.get("cusip_string"));
		assertEquals("20100121", description.get("as_of_date_int"));
		assertEquals("NY", description.get("state_string"));
		assertEquals("5.0", description.get("coupon_double"));
		assertEquals("20300101", description.get("maturity_int"));
		assertEquals("NEW YORK ST GO BONDS SERIES A", description.get("description_string"));
		// The rating carries the same cusip, 123456AB7, as the description before it.
		Item rating = items.get(1);
		assertEquals("ratings", rating.get("subtype_string"));
		assertEquals("123456AB7", rating.get("cusip_string"));
		assertEquals("SP", rating.get("rating_agency_string"));
		assertEquals("AA+", rating.get("rating_string"));
		assertEquals("ALBANY NY WATER REV BONDS", items.get(2).get("description_string"));

		assertFalse(new File(out, "testc.txt.1.xml").exists());
	}
}
