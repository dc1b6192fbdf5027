package com.ixredor.dsfi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixredor.common.sets.Item;
import com.ixredor.parse.ServiceJobs;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DsfiIndexFactoryTest {

	@TempDir
	File dir;

	/**
	 * A BID file drops rows whose amount outstanding is not above zero, a BCD file drops rows
	 * maturing before 2015; kept rows get the header's fields in front. An empty file is passed
	 * over.
	 */
	@Test
	void headerFieldsAndRowFilters() throws Exception {
		File in = new File(dir, "in");
		ServiceJobs.copy(getClass(), "bidu.txt.17", in);
		ServiceJobs.copy(getClass(), "bcdx.txt.3", in);
		new File(in, "bidu.txt.16").createNewFile();
		File bid = new File(dir, "out/bidu.txt.17.xml");
		File bcd = new File(dir, "out/bcdx.txt.3.xml");
		ServiceJobs.run(dir, DsfiIndexFactory.class.getName(),
				"<queue>" + in + "</queue><output path=\"" + bid.getParent() + "\"/>", bid, bcd);

		List<Item> bids = ServiceJobs.items(bid);
		assertEquals(1, bids.size());
		Item row = bids.get(0);
		assertEquals("Alpha", row.get("issuer_string"));
		assertEquals("0012345", row.get("id_number_string"));
		assertEquals("100.5", row.get("cur_amt_outsd_double"));
		assertEquals("bidu.txt.17", row.get("dsfi_filename_string"));
		assertEquals("20150105", row.get("dsfi_date_int"));
		assertEquals("12:30:00", row.get("dsfi_time_string"));
		assertEquals("3", row.get("dsfi_count_int"));
		assertEquals("BID", row.get("dsfi_key_string"));
		assertEquals("U", row.get("dsfi_geography_string"));
		assertEquals("17", row.get("dsfi_seqnum_int"));

		List<Item> bcds = ServiceJobs.items(bcd);
		assertEquals(1, bcds.size());
		assertEquals("New", bcds.get(0).get("issuer_string"));
	}
}
