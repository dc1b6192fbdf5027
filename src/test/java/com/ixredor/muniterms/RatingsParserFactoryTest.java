/*
 * Writes a one-page PDF with a title line and one paragraph using ServiceJobs.writePdf, then runs
 * RatingsParserFactory on it. It expects a single item named ratings whose text contains the
 * paragraph.
 */
package com.ixredor.muniterms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.sets.Item;
import com.ixredor.parse.ServiceJobs;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RatingsParserFactoryTest {

	@TempDir
	File dir;

	@Test
	void ratingsPdfBecomesItemXml() throws Exception {
		File in = ServiceJobs.writePdf(new File(dir, "in/ratings.pdf"), "Rating actions",
				"Alpha City GO bonds affirmed at AA.");
		File xml = new File(dir, "out/ratings.pdf.xml");
		ServiceJobs.run(dir, RatingsParserFactory.class.getName(),
				"<queue>" + in + "</queue><output path=\"" + xml.getParent() + "\"/>", xml);

		List<Item> items = ServiceJobs.items(xml);
		assertEquals(1, items.size());
		assertEquals("ratings", items.get(0).get("name_string"));
		// Containment is checked rather than equality, since the text can also hold the title
		// line.
		assertTrue(((String) items.get(0).get("text_string")).contains("Alpha City GO bonds affirmed at AA."));
	}
}
