/*
 * Runs the HLLMON2 sample through DateNamedFileHandler as a queued job and checks the two items in
 * the XML, which is named after the input file plus .xml. Field names carry their type as a suffix
 * (_string, _double, _int), and all values read back as strings.
 */
package com.ixredor.parse.file.hllmon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixredor.common.sets.Item;
import com.ixredor.parse.ServiceJobs;
import com.ixredor.parse.file.DateNamedFileHandler;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Hllmon2ParserTest {

	@TempDir
	File dir;

	@Test
	void hllmon2FactorFileThroughTheDateNamedJob() throws Exception {
		File in = ServiceJobs.copy(getClass(), "HLLMON2_201001.txt", new File(dir, "in"));
		File xml = new File(dir, "out/HLLMON2_201001.txt.xml");
		ServiceJobs.run(dir, DateNamedFileHandler.class.getName(),
				"<queue>" + in + "</queue><output path=\"" + xml.getParent() + "\"/>", xml);

		List<Item> items = ServiceJobs.items(xml);
		assertEquals(2, items.size());
		assertEquals("AB1234", items.get(0).get("pool_number_string"));
		assertEquals("3138ABCD1", items.get(0).get("cusip_string"));
		assertEquals("0.955", items.get(0).get("factor_double"));
		assertEquals("42", items.get(0).get("loan_count_int"));
		// A whole-number double reads back in Double.toString form, so the second record's wac is
		// "5.0", not "5".
		assertEquals("5.0", items.get(1).get("wac_double"));
	}
}
