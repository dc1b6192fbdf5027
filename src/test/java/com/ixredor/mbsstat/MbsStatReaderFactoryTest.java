/*
 * Queues the same mbsstat resource twice, once under an older name without a date and once under
 * its dated name, then runs MbsStatReaderFactory through ServiceJobs. The dated file's items must
 * be written with their as-of date, and no output may appear for the undated copy.
 */
package com.ixredor.mbsstat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ixredor.common.sets.Item;
import com.ixredor.parse.ServiceJobs;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MbsStatReaderFactoryTest {

	@TempDir
	File dir;

	/**
	 * A file whose name holds no date is skipped, and the next file is read.
	 */
	@Test
	void mbsstatRecordsDatedFromTheName() throws Exception {
		File in = new File(dir, "in");
		File undated = ServiceJobs.copy(getClass(), "mbsstat_012110.txt", in);
		undated.renameTo(new File(in, "mbsstat.txt"));
		// Making the undated copy a minute older puts it ahead of the dated one, so the test shows
		// that skipping it still lets the next file be read.
		new File(in, "mbsstat.txt").setLastModified(System.currentTimeMillis() - 60000);
		ServiceJobs.copy(getClass(), "mbsstat_012110.txt", in);
		File xml = new File(dir, "out/mbsstat_012110.txt.xml");
		ServiceJobs.run(dir, MbsStatReaderFactory.class.getName(),
				"<queue>" + in + "</queue><output path=\"" + xml.getParent() + "\"/>", xml);

		List<Item> items = ServiceJobs.items(xml);
		assertEquals(2, items.size());
		assertEquals("mbsstat", items.get(0).get("subtype_string"));
		assertEquals("20100121", items.get(0).get("asof_int"));
		assertEquals("5.5", items.get(0).get("coupon_double"));
		assertEquals("42", items.get(1).get("loan_count_int"));
		// No output is written for the undated name.
		assertFalse(new File(dir, "out/mbsstat.txt.xml").exists());
	}
}
