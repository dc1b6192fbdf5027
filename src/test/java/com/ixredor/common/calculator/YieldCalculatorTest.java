/*
 * Checks the yield calculator and the Bond class against closed-form values. It covers
 * fixed-coupon price and yield round trips, settlement by convention, and yield and price to worst
 * with one call date. It also covers floating-rate notes on ACT/360, mortgage pools priced at a
 * prepayment rate, and the errors that bad input gives. Price methods take yields in percent while
 * the BEY methods return decimals, so a 6.0 put in comes back as 0.06.
 */
package com.ixredor.common.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.calculator.YieldCalculator.YcCalcResult;
import com.ixredor.common.mapping.GSE;
import com.ixredor.common.sets.ValidationException;

import org.junit.jupiter.api.Test;

/**
 * Frequencies are months per coupon period, as the calculator's arithmetic reads them (6 = semiannual).
 * Settlement on a coupon date keeps the expected values to the textbook annuity formula.
 */
class YieldCalculatorTest {

    private static final int SETTLE = 20250515;

    @Test
    void fixedCouponPriceFromYieldAndYieldFromPrice() {
        YieldCalculator calc = new YieldCalculator();
        // priced at its coupon rate the bond is at par, and par gives back the coupon as yield
        assertEquals(100.0, calc.calculatePrice(5.0, 5.0, 6, 20300515, 100.0, SETTLE), 1e-9);
        assertEquals(0.05, calc.calculateBEY(100.0, 5.0, 6, 20300515, 100.0, SETTLE), 1e-8);
        // 2.5 * (1 - 1.03^-10) / 0.03 + 100 * 1.03^-10
        assertEquals(95.734899, calc.calculatePrice(6.0, 5.0, 6, 20300515, 100.0, SETTLE), 1e-6);
        assertEquals(0.06, calc.calculateBEY(95.734899, 5.0, 6, 20300515, 100.0, SETTLE), 1e-8);
        // trade date form: T+1 from Friday 2025-05-16 settles on Monday 2025-05-19
        assertEquals(calc.calculatePrice(6.0, 5.0, 6, 20300515, 100.0, 20250519),
                calc.calculatePrice(6.0, 5.0, 6, 20300515, 100.0, 20250516, YieldCalculator.SettlementConvention.T_PLUS_1), 1e-12);
    }

    @Test
    void priceToWorstWithCallSchedule() throws Exception {
        Bond bond = new Bond();
        bond.coupon_type = CouponType.FIXED;
        bond.coupon_fixed = 6.0;
        bond.interest_pmt_frequency = 6;
        bond.maturity = 20350515;
        bond.current_amt_outstanding = 1000000;
        ScheduleEntry call = new ScheduleEntry();
        call.date = 20270515;
        call.price = 100.0;
        bond.addCallScheduleEntry(call);

        // 10 years at 4%: 116.3514; to the 2027 call at 100: 103.8077
        assertEquals(116.351433, bond.calculatePriceFromYield(4.0, SETTLE, false), 1e-6);
        assertEquals(103.807729, bond.calculatePriceFromYield(4.0, SETTLE, true), 1e-6);
        // The only call entry is dated 20270515, and the day after it is expected not to be
        // callable.
        assertFalse(bond.isCallable(20270516));

        // At 103.807729 the yield to the call is 4%. The yield to 2035 is higher, since 4% to 2035
        // would price at 116.35, so the lower yield, to the call, is the worst.
        YcCalcResult worst = new YieldCalculator().calculateBEYtoWorst(103.807729, 6.0, 6, 20350515, 100.0, 20270515, 100.0, SETTLE);
        assertTrue(worst.callIndicator);
        assertEquals(20270515, worst.effectiveMaturity);
        assertEquals(0.04, worst.yield, 1e-8);

        // At 7%, above the 6% coupon, the bond trades below par. Pricing to 2035 then gives the
        // lower price, so maturity is the worst case.
        YcCalcResult toMaturity = new YieldCalculator().calculatePriceToWorst(7.0, 6.0, 6, 20350515, 100.0, 20270515, 100.0, SETTLE);
        assertFalse(toMaturity.callIndicator);
        assertEquals(20350515, toMaturity.effectiveMaturity);
    }

    @Test
    void floatingRateNoteAct360() throws Exception {
        YieldCalculator calc = new YieldCalculator();
        // quarterly resets from 2025-01-15 to maturity 2025-07-15 (90 and 91 days), coupon = index
        YcCalcResult par = calc.calculatePriceFrnAct360(0.0, 0.05, 0.05, 0.05, 3, DayCountConvention.ACTUAL_360, 20250715, 1.0, 20250115);
        // With no margin and the coupon equal to the index, the note prices at par; 90 days run
        // from 2025-01-15 to 2025-04-15.
        assertEquals(100.0, par.price, 1e-9);
        assertEquals(90, par.daysUntilNextPay);
        YcCalcResult margin = calc.calculatePriceFrnAct360(0.005, 0.05, 0.05, 0.05, 3, DayCountConvention.ACTUAL_360, 20250715, 1.0, 20250115);
        // 99.753730 = 1.25 / (1 + 0.055 × 90/360) + 101.263889 / ((1 + 0.055 × 90/360)(1 + 0.055 ×
        // 91/360)). These are 5% coupons for 90 and 91 days, discounted at 5% plus the 0.5%
        // margin.
        assertEquals(99.753730, margin.price, 1e-6);

        Bond frn = new Bond();
        frn.coupon_type = CouponType.FLOATING;
        frn.coupon_current = 0.05;
        frn.coupon_margin = 0.0;
        frn.interest_pmt_frequency = 3;
        frn.daycount = DayCountConvention.ACTUAL_360;
        frn.maturity = 20250715;
        // The schedule is inferred from the same settlement date as the direct call, so the Bond
        // route is expected to give the same 99.753730.
        frn.inferDates(20250115);
        assertEquals(99.753730, frn.calculatePriceFromDm(0.005, 0.05, 20250115, false), 1e-6);
    }

    @Test
    void poolAtCprRoundTrip() throws Exception {
        YieldCalculator calc = new YieldCalculator();
        double price = calc.calculatePriceAtCPR(GSE.FNMA, 6.0, 100.0, 6.5, 348, 12, 10.0, 20250612);
        assertFalse(Double.isNaN(price));
        // Pricing from CPR and the BEY from CPR invert each other: the 6.0 put in comes back as
        // 0.06.
        assertEquals(0.06, calc.calculateBEYatCPR(GSE.FNMA, price, 100.0, 6.5, 348, 12, 10.0, 20250612), 1e-8);
        // faster prepayment returns the premium sooner
        assertTrue(calc.calculatePriceAtCPR(GSE.FNMA, 6.0, 100.0, 6.5, 348, 12, 30.0, 20250612) < price);
    }

    @Test
    void badInputGivesTheCalculatorsError() throws Exception {
        YieldCalculator calc = new YieldCalculator();
        ValidationException noCallPrice = assertThrows(ValidationException.class,
                () -> calc.calculateBEYtoWorst(100.0, 6.0, 6, 20350515, 100.0, 20270515, Double.NaN, SETTLE));
        // A NaN call price is refused with an exception, not answered with a NaN result.
        assertTrue(noCallPrice.getMessage().startsWith("Cannot calculate YTW"));
        // A rate of 150.0, where the pool calls above use 10.0 and 30.0, is refused.
        assertThrows(ValidationException.class, () -> calc.calculatePriceAtCPR(GSE.GNMA, 6.0, 100.0, 6.5, 348, 12, 150.0, SETTLE));

        // Maturity before settlement does not throw here; instead the result carries the message
        // and a NaN price.
        YcCalcResult matured = calc.calculatePriceFrnAct360(0.0, 0.05, 0.05, 0.05, 3, DayCountConvention.ACTUAL_360, 20250115, 1.0, 20250715);
        assertEquals("Instrument matures befores settlement date.", matured.exception);
        assertTrue(Double.isNaN(matured.price));

        Bond floater = new Bond();
        floater.coupon_type = CouponType.FLOATING;
        // Pricing from a yield is refused for a floating-coupon bond.
        assertThrows(ValidationException.class, () -> floater.calculatePriceFromYield(5.0, SETTLE, false));
    }
}
