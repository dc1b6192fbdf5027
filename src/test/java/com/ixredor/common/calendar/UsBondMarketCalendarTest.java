package com.ixredor.common.calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixredor.common.mapping.GSE;

import org.junit.jupiter.api.Test;

class UsBondMarketCalendarTest {

    @Test
    void tradingDayMarketHolidayAndWeekendDay() {
        // Monday 2025-11-24: an ordinary trading day
        assertTrue(UsBondMarketCalendar.isTradingDay(20251124));
        assertNull(UsBondMarketCalendar.getBondMarketHoliday(20251124));
        // Thursday 2025-11-27: Thanksgiving (fourth Thursday of November)
        assertFalse(UsBondMarketCalendar.isTradingDay(20251127));
        assertEquals(BondMarketHolidays.THANKSGIVING_DAY, UsBondMarketCalendar.getBondMarketHoliday(20251127));
        assertEquals("THANKSGIVING_DAY", UsBondMarketCalendar.getTradingDateDescription(20251127));
        // Saturday 2025-11-29: a weekend day
        assertTrue(UsBondMarketCalendar.isWeekend(20251129));
        assertFalse(UsBondMarketCalendar.isTradingDay(20251129));
        assertEquals("WEEKEND", UsBondMarketCalendar.getTradingDateDescription(20251129));
    }

    @Test
    void holidayRules() {
        assertEquals(20250120, UsBondMarketCalendar.getIntDateOfBondMarketHoliday(2025, BondMarketHolidays.MARTIN_LUTHER_KING_DAY));
        assertEquals(20250418, UsBondMarketCalendar.getIntDateOfBondMarketHoliday(2025, BondMarketHolidays.GOOD_FRIDAY));
        assertEquals(20250526, UsBondMarketCalendar.getIntDateOfBondMarketHoliday(2025, BondMarketHolidays.MEMORIAL_DAY));
        assertEquals(20251013, UsBondMarketCalendar.getIntDateOfBondMarketHoliday(2025, BondMarketHolidays.COLUMBUS_DAY));
        // July 4th 2026 is a Saturday and is observed on Friday; Christmas 2022 (Sunday) on Monday
        assertEquals(BondMarketHolidays.INDEPENDENCE_DAY, UsBondMarketCalendar.getBondMarketHoliday(20260703));
        assertEquals(BondMarketHolidays.CHRISTMAS_DAY, UsBondMarketCalendar.getBondMarketHoliday(20221226));
    }

    @Test
    void settlementRollingAndMbsPaymentDates() {
        // T+1 from the day before Thanksgiving skips the holiday
        assertEquals(20251128, UsBondMarketCalendar.getGoodSettlementDate(20251126, 1));
        // Friday + 2 trading days is Tuesday; back over the weekend and the holiday
        assertEquals(20251202, UsBondMarketCalendar.rollTradingDays(20251128, 2));
        assertEquals(20251126, UsBondMarketCalendar.rollTradingDays(20251128, -1));
        assertEquals(20251129, UsBondMarketCalendar.rollTradingDays(20251129, 0));

        // Fannie Mae pays on the 25th: Sunday 2025-05-25, then Memorial Day, so Tuesday the 27th
        assertEquals(20250527, UsBondMarketCalendar.getNextMbsPayDate(GSE.FNMA, 20250520));
        // Ginnie Mae's 20th has passed on the 21st, so next month's
        assertEquals(20250620, UsBondMarketCalendar.getNextMbsPayDate(GSE.GNMA, 20250521));
        // Freddie Mac: the 15th of the month after settlement
        assertEquals(20250715, UsBondMarketCalendar.getNextMbsPayDateForSettleDate(GSE.FGLMC, 20250610));
    }
}
