/*
 * Checks how the query parser rewrites a free-text search into Solr syntax. A bare field name gets
 * a type suffix chosen from its value, "and" and "to" are upper-cased, spaces around a colon are
 * dropped, and quoted dates become full UTC timestamps. Timestamp values that cannot be read make
 * it throw QueryException.
 */
package com.ixredor.common.r.b.d.b;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class QueryParserTest {

    @Test
    void freeTextGetsTypedFieldsAndSolrTimestampRange() throws Exception {
        String query = new QueryParser("cusip : 912828XX1 and coupon:5 and price:99.5 and size:5000000000"
                + " and timestamp:[\"2020-01-02\" to *]").parse();

        // Suffixes follow the value: 5 becomes _int, 99.5 _double, and 5000000000 _long because it
        // exceeds 2147483647; 912828XX1 becomes _string. "2020-01-02" becomes
        // 2020-01-02T00:00:00.000Z, and trim removes the trailing whitespace of the output.
        assertEquals("cusip_string:912828XX1 AND coupon_int:5 AND price_double:99.5 AND size_long:5000000000 AND "
                + "timestamp:[2020-01-02T00:00:00.000Z TO *]", query.trim());
    }

    @Test
    void typedFieldsAndExactTimestampKeepTheirForm() throws Exception {
        // A name that already has a suffix is left as it is; trade_timestamp gets _tdt, and its
        // seconds gain .000.
        assertEquals("rating_string:AA trade_timestamp_tdt:\"2021-03-04T05:06:07.000Z\"",
                new QueryParser("rating_string:AA trade_timestamp:\"2021-03-04T05:06:07Z\"").parse().trim());
    }

    @Test
    void invalidTimestampSearchIsRejected() {
        assertThrows(QueryException.class, () -> new QueryParser("timestamp:\"last tuesday\"").parse());
        // The second query has month 13 and day 45.
        assertThrows(QueryException.class, () -> new QueryParser("timestamp:[\"2020-13-45\" TO *]").parse());
    }
}
