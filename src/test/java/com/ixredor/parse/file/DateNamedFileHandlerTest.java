package com.ixredor.parse.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ixredor.common.sets.Item;
import com.ixredor.parse.ServiceJobs;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DateNamedFileHandlerTest {

	@TempDir
	File dir;

	/**
	 * One queue of factor files: the reader is chosen by each file's name, and a file of no known
	 * type, read first, does not stop the job.
	 */
	@Test
	void factorFilesAreReadByTheTypeInTheirName() throws Exception {
		File in = new File(dir, "in");
		File out = new File(dir, "out");
		String[] names = { "misc_201001.txt", "SRF_201001.txt", "FRR_201001.txt", "factorA1_201001.txt",
				"factorB2_201001.txt" };
		long time = System.currentTimeMillis() - 100000;
		for (String name : names) {
			ServiceJobs.copy(getClass(), name, in).setLastModified(time += 1000);
		}
		File srf = new File(out, "SRF_201001.txt.xml");
		File frr = new File(out, "FRR_201001.txt.xml");
		File gnma1 = new File(out, "factorA1_201001.txt.xml");
		File gnma2 = new File(out, "factorB2_201001.txt.xml");
		ServiceJobs.run(dir, DateNamedFileHandler.class.getName(),
				"<queue>" + in + "</queue><output path=\"" + out + "\"/>", srf, frr, gnma1, gnma2);

		List<Item> pools = ServiceJobs.items(srf);
		assertEquals(2, pools.size());
		assertEquals("FNR 2010-001", pools.get(0).get("series_string"));
		assertEquals("20100125", pools.get(0).get("payment_date_int"));
		assertEquals("0.98765432", pools.get(0).get("factor_double"));
		assertEquals("1.48148148E8", pools.get(0).get("current_balance_double"));
		// A factor that is not a number takes the layout's default.
		assertEquals("1.0", pools.get(1).get("factor_double"));

		List<Item> tranches = ServiceJobs.items(frr);
		assertEquals(1, tranches.size());
		assertEquals("31398AB12", tranches.get(0).get("cusip_string"));
		assertEquals("0.55125", tranches.get(0).get("reset_rate_double"));
		assertEquals("20100114", tranches.get(0).get("accrual_period_ends_int"));

		// Four header lines are skipped and reading stops at the END line.
		List<Item> type1 = ServiceJobs.items(gnma1);
		assertEquals(2, type1.size());
		assertEquals("GnmaPoolFactor", type1.get(0).get("type_string"));
		assertEquals("123456", type1.get(0).get("pool_number_string"));
		assertEquals("0.75", type1.get(1).get("factor_double"));

		List<Item> type2 = ServiceJobs.items(gnma2);
		assertEquals(1, type2.size());
		assertEquals("5.875", type2.get(0).get("wac_double"));
		assertEquals("290", type2.get(0).get("warm_int"));

		assertFalse(new File(out, "misc_201001.txt.xml").exists());
	}
}
