/*
 * Feeds a small request through the money-market SAX handler and checks the mode and the three
 * instruments it builds: one valid and two that fail validation with a message. The XML mixes
 * instrument and i elements, and AssetID and id tags, so both forms are expected to be read.
 */
package com.ixredor.common.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;

class MoneyMarketInstrumentXmlHandlerTest {

    /**
     * The CD's security type carries spaces and lower case and still reads as CD. The floater has
     * no coupon margin. The CPD claims a zero coupon yet gives a rate of 1.5.
     */
    private static final String XML = "<request><mode>price</mode>"
            + "<instrument><AssetID>CD1</AssetID><Currency>USD</Currency><SecurityType> cd </SecurityType>"
            + "<CouponType>Fixed</CouponType><CouponRate>4.25</CouponRate><IssueDate>01/02/2025</IssueDate>"
            + "<MaturityDate>07/02/2025</MaturityDate><DayCountBasis>ACT/360</DayCountBasis></instrument>"
            + "<i><id>FRN1</id><SecurityType>FRN</SecurityType><CouponType>FLOAT</CouponType>"
            + "<MaturityDate>01/15/2027</MaturityDate><DayCountBasis>ACT/360</DayCountBasis>"
            + "<FloatingIndex>SOFR</FloatingIndex><ResetFrequency>4</ResetFrequency></i>"
            + "<i><id>CP1</id><SecurityType>CPD</SecurityType><CouponType>zero</CouponType><CouponRate>1.5</CouponRate>"
            + "<MaturityDate>03/01/2025</MaturityDate><DayCountBasis>ACT/360</DayCountBasis></i>"
            + "</request>";

    @Test
    void instrumentsReadFromXmlAndValidated() throws Exception {
        MoneyMarketInstrumentXmlHandler handler = new MoneyMarketInstrumentXmlHandler();
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)), handler);

        assertEquals("price", handler.getMode());
        List<MoneyMarketInstrument> instruments = handler.getInstruments();
        assertEquals(3, instruments.size());

        MoneyMarketInstrument cd = instruments.get(0);
        assertTrue(cd.isValid());
        assertEquals(MoneyMarketInstrument.SecurityType.CD, cd.security_type);
        assertEquals(CouponType.FIXED, cd.coupon_type);
        assertEquals(4.25, cd.coupon, 1e-12);
        // Dates are given as month/day/year and stored as yyyymmdd integers, so 07/02/2025 becomes
        // 20250702.
        assertEquals(20250702, cd.maturity_date);
        assertEquals(DayCountConvention.ACTUAL_360, cd.daycount);

        MoneyMarketInstrument frn = instruments.get(1);
        // The XML's ResetFrequency of 4 is stored as 3, which matches 12 / 4 months per period.
        assertEquals(3, frn.reset_frequency);
        assertFalse(frn.isValid());
        assertEquals("Coupon margin is missing.", frn.exception);

        MoneyMarketInstrument cp = instruments.get(2);
        assertFalse(cp.isValid());
        assertEquals("Non-zero coupon.", cp.exception);
    }
}
