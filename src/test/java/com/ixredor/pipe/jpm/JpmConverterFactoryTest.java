/*
 * Runs JpmConverterFactory on tmpl_SLOT_KEY_20120524_7.txt and checks that every row item gets
 * template, slot, key and sequence fields. These come from the underscore-separated parts of the
 * file name and sit beside the row's own cusip and price fields.
 */
package com.ixredor.pipe.jpm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixredor.common.sets.Item;
import com.ixredor.parse.ServiceJobs;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JpmConverterFactoryTest {

	@TempDir
	File dir;

	@Test
	void fieldsOfTheFileNameAreAddedToEveryRow() throws Exception {
		File in = ServiceJobs.copy(getClass(), "tmpl_SLOT_KEY_20120524_7.txt", new File(dir, "in"));
		File xml = new File(dir, "out/tmpl_SLOT_KEY_20120524_7.txt.xml");
		ServiceJobs.run(dir, JpmConverterFactory.class.getName(),
				"<queue>" + in + "</queue><output path=\"" + xml.getParent() + "\"/>", xml);

		List<Item> items = ServiceJobs.items(xml);
		assertEquals(2, items.size());
		for (Item item : items) {
			assertEquals("tmpl", item.get("jpm_template_string"));
			assertEquals("SLOT", item.get("jpm_slot_string"));
			assertEquals("KEY", item.get("jpm_key_string"));
			// The last part of the name, 7, becomes the sequence number; the date part 20120524 is
			// not checked.
			assertEquals("7", item.get("jpm_seq_int"));
		}
		assertEquals("123456AB7", items.get(0).get("cusip_string"));
		assertEquals("99.5", items.get(1).get("price_double"));
	}
}
