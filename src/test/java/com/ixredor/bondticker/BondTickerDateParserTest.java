/*
 * Runs BondTickerDateParser as a service job on a copied CSV whose file name carries a date, reads
 * the written XML back as items, and checks that both rows take their as-of date from that name
 * and that the second row keeps its price as text.
 */
package com.ixredor.bondticker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixredor.common.sets.Item;
import com.ixredor.parse.ServiceJobs;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BondTickerDateParserTest {

	@TempDir
	File dir;

	@Test
	void asOfDateComesFromTheFileName() throws Exception {
		File in = ServiceJobs.copy(getClass(), "matrade-20100121.csv", new File(dir, "in"));
		File xml = new File(dir, "out/matrade-20100121.csv.xml");
		ServiceJobs.run(dir, BondTickerDateParser.class.getName(),
				"<queue>" + in + "</queue><output path=\"" + xml.getParent() + "\"/>", xml);

		List<Item> items = ServiceJobs.items(xml);
		assertEquals(2, items.size());
		for (Item item : items) {
			assertEquals("20100121", item.get("as_of_date_int"));
		}
		assertEquals("99.25", items.get(1).get("price_double"));
	}
}
