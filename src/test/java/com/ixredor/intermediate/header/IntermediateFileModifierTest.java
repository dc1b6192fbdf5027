/*
 * Copies a dated price file into a queue folder and runs IntermediateFileModifier over it through
 * ServiceJobs, which ends the run once the output XML is fully written. The assertions check the
 * parsed items and the files left in the work folder.
 */
package com.ixredor.intermediate.header;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixredor.common.sets.Item;
import com.ixredor.parse.ServiceJobs;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IntermediateFileModifierTest {

	@TempDir
	File dir;

	/**
	 * The file's own header is replaced, its trailer dropped, and the date of its name added to
	 * every row.
	 */
	@Test
	void priceFileGetsTheFixedHeaderAndItsDate() throws Exception {
		// The date 20120524 in this file name is the value every item must carry as
		// as_of_date_int.
		File in = ServiceJobs.copy(getClass(), "prices.20120524.txt", new File(dir, "in"));
		File xml = new File(dir, "out/prices.20120524.txt.xml");
		ServiceJobs.run(dir, IntermediateFileModifier.class.getName(), "<queue>" + in + "</queue><output path=\""
				+ xml.getParent() + "\"/><intermediate path=\"" + new File(dir, "work") + "\"/>", xml);

		List<Item> items = ServiceJobs.items(xml);
		assertEquals(2, items.size());
		for (Item item : items) {
			assertEquals("20120524", item.get("as_of_date_int"));
		}
		assertEquals("123456AB7", items.get(0).get("id_string"));
		assertEquals("Alpha City", items.get(0).get("issuer_name_string"));
		assertEquals("101.5", items.get(0).get("bid_price_double"));
		assertEquals("Aa2", items.get(1).get("moodys_rating_string"));
		// Exactly one file remains in the intermediate folder after the run.
		assertEquals(1, new File(dir, "work").list().length);
	}
}
