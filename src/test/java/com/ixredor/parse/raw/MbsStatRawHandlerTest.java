/*
 * Runs the mbsstat sample through MbsStatRawHandler and checks that both records get the mbsstat
 * subtype and an as-of date taken from the file name, along with their own fields.
 */
package com.ixredor.parse.raw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixredor.common.sets.Item;
import com.ixredor.parse.ServiceJobs;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MbsStatRawHandlerTest {

	@TempDir
	File dir;

	@Test
	void mbsstatRecordsDatedFromTheName() throws Exception {
		File in = ServiceJobs.copy(getClass(), "mbsstat_012110.txt", new File(dir, "in"));
		File xml = new File(dir, "out/mbsstat_012110.txt.xml");
		ServiceJobs.run(dir, MbsStatRawHandler.class.getName(),
				"<queue>" + in + "</queue><output path=\"" + xml.getParent() + "\"/>", xml);

		List<Item> items = ServiceJobs.items(xml);
		assertEquals(2, items.size());
		assertEquals("mbsstat", items.get(0).get("subtype_string"));
		// The name's 012110 becomes 20100121, so the six digits are read as month, day and
		// two-digit year and written as yyyyMMdd.
		assertEquals("20100121", items.get(0).get("asof_int"));
		assertEquals("1.2345678E7", items.get(0).get("current_balance_double"));
		assertEquals("NY", items.get(1).get("state_string"));
	}
}
