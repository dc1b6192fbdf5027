/*
 * Runs the supplement sample through SupplementReader and checks its four items. Every item
 * carries the supplement subtype, the as-of date 20100121 and the pool number AB1234. Each item
 * holds the fields of a different record kind: pool, state, loan purpose and servicer.
 */
package com.ixredor.parse.multi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixredor.common.sets.Item;
import com.ixredor.parse.ServiceJobs;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SupplementReaderTest {

	@TempDir
	File dir;

	/**
	 * Each record is read by the parser of its marker; numeric columns hold hundredths.
	 */
	@Test
	void recordsOfTheFourModes() throws Exception {
		File in = ServiceJobs.copy(getClass(), "supplement012110.txt", new File(dir, "in"));
		File xml = new File(dir, "out/supplement012110.txt.xml");
		ServiceJobs.run(dir, SupplementReader.class.getName(),
				"<queue>" + in + "</queue><output path=\"" + xml.getParent() + "\"/>", xml);

		List<Item> items = ServiceJobs.items(xml);
		assertEquals(4, items.size());
		for (Item item : items) {
			assertEquals("supplement", item.get("subtype_string"));
			// The date comes from the file name: 012110 becomes 20100121 in yyyyMMdd form.
			assertEquals("20100121", item.get("asof_int"));
			assertEquals("AB1234", item.get("pool_number_string"));
		}
		Item pool = items.get(0);
		assertEquals("3138ABCD1", pool.get("cusip_string"));
		assertEquals("20390101", pool.get("maturity_date_int"));
		assertEquals("5.5", pool.get("coupon_double"));
		// Doubles read back in Double.toString form, which switches to scientific notation at
		// 10^7: 15000000 reads as 1.5E7, while 9876543 reads as 9876543.0.
		assertEquals("1.5E7", pool.get("original_balance_double"));
		assertEquals("NY", items.get(1).get("state_string"));
		assertEquals("42", items.get(1).get("loan_count_int"));
		assertEquals("50.0", items.get(1).get("pct_upb_double"));
		assertEquals("P", items.get(2).get("loan_purpose_string"));
		assertEquals("9876543.0", items.get(2).get("upb_double"));
		assertEquals("FIRST SERVICING CO", items.get(3).get("servicer_name_string"));
		assertEquals("100.0", items.get(3).get("pct_upb_double"));
	}
}
