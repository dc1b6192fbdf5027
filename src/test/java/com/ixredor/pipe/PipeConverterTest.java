/*
 * Converts the pipe-delimited price sample with PipeConverter and checks that each of its two rows
 * becomes one item, with cusip as a string and price as a double.
 */
package com.ixredor.pipe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixredor.common.sets.Item;
import com.ixredor.parse.ServiceJobs;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PipeConverterTest {

	@TempDir
	File dir;

	@Test
	void eachPipeRowBecomesAnItem() throws Exception {
		File in = ServiceJobs.copy(getClass(), "prices.txt", new File(dir, "in"));
		File xml = new File(dir, "out/prices.txt.xml");
		ServiceJobs.run(dir, PipeConverter.class.getName(),
				"<queue>" + in + "</queue><output path=\"" + xml.getParent() + "\"/>", xml);

		List<Item> items = ServiceJobs.items(xml);
		assertEquals(2, items.size());
		assertEquals("123456AB7", items.get(0).get("cusip_string"));
		assertEquals("101.25", items.get(0).get("price_double"));
		// Issuer names keep their inner spaces, so a row is split only at pipes.
		assertEquals("Alpha Corp", items.get(0).get("issuer_name_string"));
		assertEquals("Beta Inc", items.get(1).get("issuer_name_string"));
	}
}
