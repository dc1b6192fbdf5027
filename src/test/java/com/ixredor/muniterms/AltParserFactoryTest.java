/*
 * Runs AltParserFactory through ServiceJobs on one pipe-delimited terms file and checks its two
 * items. Every item gets type muniterms and subtype RA, the same RA that ends the file name
 * terms_RA.txt.
 */
package com.ixredor.muniterms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixredor.common.sets.Item;
import com.ixredor.parse.ServiceJobs;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AltParserFactoryTest {

	@TempDir
	File dir;

	@Test
	void pipeExtractGetsTypeAndSubtypeFromItsName() throws Exception {
		File in = ServiceJobs.copy(getClass(), "terms_RA.txt", new File(dir, "in"));
		File xml = new File(dir, "out/terms_RA.txt.xml");
		ServiceJobs.run(dir, AltParserFactory.class.getName(),
				"<queue>" + in + "</queue><output path=\"" + xml.getParent() + "\"/>", xml);

		List<Item> items = ServiceJobs.items(xml);
		assertEquals(2, items.size());
		for (Item item : items) {
			assertEquals("muniterms", item.get("type_string"));
			assertEquals("RA", item.get("subtype_string"));
		}
		assertEquals("Aa2", items.get(1).get("rating_string"));
	}
}
