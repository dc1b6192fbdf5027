/*
 * Stores DSFI records in the test Solr and checks that building a Bond by CUSIP or ISIN gathers
 * its fields from all of them. The records are joined through asset_id A1001, and the bond
 * record's issuer_id P77 leads to the party record that gives the obligor name and ticker. An
 * identifier with no stored record is refused.
 */
package com.ixredor.common.mapping.adapters.thomsonreuters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixredor.common.calculator.Bond;
import com.ixredor.common.calculator.CouponType;
import com.ixredor.common.mapping.AssetIdentifier;
import com.ixredor.common.mapping.BondDataProviders;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.sets.ValidationException;
import com.ixredor.common.solr.SolrTestHost;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DsfiBondAdapterTest {

    @TempDir
    File dir;

    @Test
    void bondFilledFromDsfiItemsInSolr() throws Exception {
        // Server setup comes first, and both main and peer are cleared so no earlier run's records
        // for the same identifiers are found.
        SolrTestHost.loadServers(dir);
        SolrTestHost.clear(SolrTestHost.main(), SolrTestHost.peer());
        MetricsSet set = new MetricsSet();
        // The CWC and CWD records tie the CUSIP and the ISIN to asset id A1001, through which
        // either lookup reaches the other records.
        set.add(dsfi("CWC", "asset_id", "A1001", "id_cd", "CSP", "id_number", "459200AB7"));
        set.add(dsfi("CWD", "asset_id", "A1001", "id_cd", "ISN", "id_number", "US459200AB71"));
        Item bid = dsfi("BID", "asset_id", "A1001", "full_bridge_symbol", "IBM.AB", "seniority_type_cd", "SR");
        bid.putDouble("cur_amt_outsd", 450000000.0);
        set.add(bid);
        // issuer_id P77 matches the party_id of the PID record, which supplies the obligor name
        // and the ticker used in the description.
        Item bcd = dsfi("BCD", "asset_id", "A1001", "series", "A", "currency_cd", "USD", "security_name", "IBM NOTES", "issuer_id", "P77");
        // DsfiParser stores the *_dt codes as text, with the string suffix written out
        bcd.putString("maturity_dt_string", "20300115");
        set.add(bcd);
        set.add(dsfi("PID", "party_id", "P77", "party_long_name", "International Business Machines", "party_ticker", "IBM", "indu_sector_cd", "TECH"));
        Item csd = dsfi("CSD", "asset_id", "A1001");
        // The description is built from the party ticker, this rate written to three decimals and
        // the maturity.
        csd.putDouble("cpn_rate", 4.5);
        csd.putString("rate_eff_dt_string", "20150115");
        set.add(csd);
        Item cid = dsfi("CID", "asset_id", "A1001", "cpn_class_cd", "FIX");
        cid.putInt("pay_freq_cd", 2);
        set.add(cid);
        SolrTestHost.store(SolrTestHost.main(), set);

        Bond bond = new Bond(BondDataProviders.DSFI, "459200AB7", AssetIdentifier.CUSIP);
        assertEquals("A1001", bond.data_provider_id);
        assertEquals("IBM.AB", bond.bridge_symbol);
        assertEquals(450000000.0, bond.current_amt_outstanding, 1e-6);
        assertEquals("USD", bond.currency);
        assertEquals(20300115, bond.maturity);
        assertEquals("International Business Machines", bond.obligor);
        assertEquals("IBM 4.500% 2030-01-15", bond.description);
        assertEquals(CouponType.FIXED, bond.coupon_type);
        // pay frequency code 2 (semiannual) is 6 months per period
        assertEquals(6, bond.interest_pmt_frequency);
        // at par on a coupon date the yield is the coupon
        assertEquals(0.045, bond.calculateBEY(100.0, 20250115), 1e-8);

        Bond byIsin = new Bond(BondDataProviders.DSFI, "US459200AB71", AssetIdentifier.ISIN);
        // The ISIN lookup still fills the CUSIP, read from the CWC record of the same asset.
        assertEquals("459200AB7", byIsin.cusip);
        assertEquals("A1001", byIsin.data_provider_id);

        // No record maps this SEDOL, and the constructor throws ValidationException instead of
        // returning a bond.
        assertThrows(ValidationException.class, () -> new Bond(BondDataProviders.DSFI, "2000019", AssetIdentifier.SEDOL));
    }

    /**
     * Builds one DSFI record of the kind named by key; tagsAndValues alternate tag and value, all
     * stored as strings, and an odd count throws ArrayIndexOutOfBoundsException on the last tag.
     */
    private static Item dsfi(String key, String... tagsAndValues) {
        Item item = new Item();
        item.putString("mcr_subtype", "DSFI");
        item.putString("mcr_source", "TR");
        item.putString("dsfi_key", key);
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            item.putString(tagsAndValues[i], tagsAndValues[i + 1]);
        }
        return item;
    }
}
