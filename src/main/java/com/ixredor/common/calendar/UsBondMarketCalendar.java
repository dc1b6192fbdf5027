/*
 * Computes US bond market trading days, observed holidays and mortgage passthrough payment dates,
 * for dates given as YYYYMMDD ints or as Calendar objects. Holiday dates are derived per year by
 * getDateOfBondMarketHoliday; the holiday lookups compare against them, isTradingDay combines
 * those lookups with the weekend test, and the rolling methods step day by day until isTradingDay
 * passes. The MBS pay date methods build a candidate date from the GSE payment day and push it
 * onto a trading day. Nearly all static methods synchronize on the class, and they call each other
 * while holding that reentrant lock.
 */
package com.ixredor.common.calendar;

import com.ixredor.common.mapping.GSE;
import com.ixredor.common.models.Model;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class UsBondMarketCalendar {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since Calendar numbers Sunday as 1 through
     * Saturday as 7.
     */
    public static final String[] DAYS_OF_WEEK = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};

    /**
     * Settlement is the trade date moved numDays trading days, so a Thursday trade with 2 days
     * settles on Monday if Friday is a trading day.
     */
    public static synchronized int getGoodSettlementDate(int tradeDate, int numDays) {
        return UsBondMarketCalendar.rollTradingDays(tradeDate, numDays);
    }

    /**
     * Returns the date unchanged when it trades, otherwise the next trading day after it.
     */
    public static final synchronized int tradingDay(int date)
    {
        if (isTradingDay(date)) {
            return date;
        } else {
            return rollForwardOneTradingDay(date);
        }
    }

    /**
     * Mutates the passed Calendar in place and leaves it alone if it is already a trading day.
     */
    public static final synchronized void rollToTradingDay(Calendar date)
    {
        while (!isTradingDay(date)) {
            date.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    public static synchronized boolean isTradingDay(int date) {
        if (isWeekend(date) || isBondMarketHoliday(date)) {
            return false;
        } else {
            return true;
        }
    }

    public static synchronized boolean isTradingDay(Calendar date) {
        if (isWeekend(date) || isBondMarketHoliday(date)) {
            return false;
        } else {
            return true;
        }
    }

    public static synchronized boolean isBondMarketHoliday(int date) {
        if (getBondMarketHoliday(date) != null) {
            return true;
        } else {
            return false;
        }
    }

    public static synchronized boolean isBondMarketHoliday(Calendar date) {
        if (getBondMarketHoliday(date) != null) {
            return true;
        } else {
            return false;
        }
    }

    public static synchronized boolean isWeekend(int date) {
        // Converts the int date to a Calendar so that both overloads share one weekend test.
        return isWeekend(Model.intDateToCalendar(date));
    }

    public static synchronized boolean isWeekend(Calendar date) {
        int dayOfWeek = date.get(Calendar.DAY_OF_WEEK);
        if ((dayOfWeek == Calendar.SATURDAY) || (dayOfWeek == Calendar.SUNDAY)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The weekend check runs first, so a weekend date reports WEEKEND even if it also matches a
     * holiday.
     */
    public static synchronized String getTradingDateDescription(int date) {
        if (isWeekend(date)) {
            return "WEEKEND";
        } else if (isBondMarketHoliday(date)) {
            return getBondMarketHoliday(date).name();
        } else {
            return "TRADING_DAY";
        }
    }

    public static synchronized String getDayOfWeekDescription(int date) {
        Calendar cal = Model.intDateToCalendar(date);
        // Sunday gives DAY_OF_WEEK 1 and so index 0.
        return UsBondMarketCalendar.DAYS_OF_WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Returns the first enum constant whose observed date for this year equals the given date, or
     * null when none does.
     */
    public static synchronized BondMarketHolidays getBondMarketHoliday(int date) {
        int year = Model.year(date);
        for (BondMarketHolidays holiday : BondMarketHolidays.values()) {
            // New Year's Day is also checked against the following year, because a Saturday
            // January 1st is observed on Friday December 31st of the year before: for 20211231,
            // the 2022 holiday computes to 20211231.
            if (date == getIntDateOfBondMarketHoliday(year, holiday)
                    || (holiday == BondMarketHolidays.NEW_YEARS_DAY && date == getIntDateOfBondMarketHoliday(year + 1, holiday))) {
                return holiday;
            }
        }
        return null;
    }

    public static synchronized BondMarketHolidays getBondMarketHoliday(Calendar date) {
        int year = date.get(Calendar.YEAR);
        for (BondMarketHolidays holiday : BondMarketHolidays.values()) {
            // For a December date, New Year's Day is computed for the next year so that an
            // observed December 31st can match; January dates use the current year.
            Calendar mk = getDateOfBondMarketHoliday(holiday == BondMarketHolidays.NEW_YEARS_DAY
                    && date.get(Calendar.MONTH) == Calendar.DECEMBER ? year + 1 : year, holiday);
            // Matching on year and day of year ignores the time fields that Calendar.getInstance
            // carries into the computed date.
            if ((mk.get(Calendar.YEAR) == date.get(Calendar.YEAR)) && (mk.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR))) {
                return holiday;
            }
        }
        return null;
    }

    // returns date in YYYYMMDD format
    public static synchronized int getIntDateOfBondMarketHoliday(int year, BondMarketHolidays holiday)
    {
        return Model.calendarToIntDate(getDateOfBondMarketHoliday(year, holiday));
    }

    public static synchronized Calendar getDateOfBondMarketHoliday(int year, BondMarketHolidays holiday) {
        // Starts from the current instant, so the result keeps today's time of day; only year,
        // month and day are set below.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        switch (holiday) {
            case NEW_YEARS_DAY:
                cal.set(Calendar.MONTH, Calendar.JANUARY);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                // A Saturday New Year's Day moves back into the previous December, and a Sunday
                // one moves forward to Monday, January 2nd.
                if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    cal.add(Calendar.DAY_OF_YEAR, -1);
                }
                if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                }
                return cal;
            case MARTIN_LUTHER_KING_DAY: // 3rd Monday in January
                cal.set(Calendar.MONTH, Calendar.JANUARY);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                rollToDayOfWeek(cal, Calendar.MONDAY, true);
                // Moving from the first Monday by two weeks gives the third Monday.
                cal.add(Calendar.WEEK_OF_MONTH, 2);
                return cal;
            case PRESIDENTS_DAY: // 3rd Monday in February
                cal.set(Calendar.MONTH, Calendar.FEBRUARY);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                rollToDayOfWeek(cal, Calendar.MONDAY, true);
                cal.add(Calendar.WEEK_OF_MONTH, 2);
                return cal;
            case GOOD_FRIDAY: // Good Friday is the Friday before Easter.
                cal = getEasterDate(year);
                // Easter is always a Sunday, so two days earlier is the Friday.
                cal.add(Calendar.DAY_OF_YEAR, -2);
                assert cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY;
                return cal;
            case MEMORIAL_DAY: // Last Monday in May
                cal.set(Calendar.MONTH, Calendar.MAY);
                // Rolls back from May 31st to the last Monday; with May 31st on a Friday, the diff
                // is 4 and the result is May 27th.
                cal.set(Calendar.DAY_OF_MONTH, 31);
                rollToDayOfWeek(cal, Calendar.MONDAY, false);
                return cal;
            case INDEPENDENCE_DAY:
                cal.set(Calendar.MONTH, Calendar.JULY);
                cal.set(Calendar.DAY_OF_MONTH, 4);
                rollOffWeekend(cal);
                return cal;
            case LABOR_DAY: // First Monday in September
                cal.set(Calendar.MONTH, Calendar.SEPTEMBER);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                rollToDayOfWeek(cal, Calendar.MONDAY, true);
                return cal;
            case COLUMBUS_DAY: // 2nd Monday in October
                cal.set(Calendar.MONTH, Calendar.OCTOBER);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                rollToDayOfWeek(cal, Calendar.MONDAY, true);
                // One week after the first Monday of October is the second Monday.
                cal.add(Calendar.WEEK_OF_MONTH, 1);
                return cal;
            case VETERANS_DAY:
                cal.set(Calendar.MONTH, Calendar.NOVEMBER);
                cal.set(Calendar.DAY_OF_MONTH, 11);
                rollOffWeekend(cal);
                return cal;
            case THANKSGIVING_DAY:
                cal.set(Calendar.MONTH, Calendar.NOVEMBER);
                cal.set(Calendar.DAY_OF_MONTH, 1);
                rollToDayOfWeek(cal, Calendar.THURSDAY, true);
                // Three weeks after the first Thursday of November gives the fourth Thursday.
                cal.add(Calendar.WEEK_OF_MONTH, 3);
                return cal;
            case CHRISTMAS_DAY:
                cal.set(Calendar.MONTH, Calendar.DECEMBER);
                cal.set(Calendar.DAY_OF_MONTH, 25);
                rollOffWeekend(cal);
                return cal;
            default:
                // Reached only if a constant is added to the enum without a case here.
                throw new Error("Unknown bond market holiday: " + holiday.name());
        }
    }

    // Easter algorithm
    public static final synchronized Calendar getEasterDate(int year)
    {
        if (year <= 1582)
            throw new IllegalArgumentException("Algorithm invalid before April 1583");
        // Year 2024 traces as golden 11, century 21, x 3, z 1, d 2517, epact 19, n 25, then n
        // becomes 31, giving March 31st.
        int golden = (year % 19) + 1;
        int century = (year / 100) + 1;
        int x = (3 * century / 4) - 12;
        int z = ((8 * century + 5) / 25) - 5;
        int d = (5 * year / 4) - x - 10;
        int epact = (11 * golden + 20 + z - x) % 30;
        // An epact of 24, or 25 when golden exceeds 11, is bumped by one before the full-moon
        // offset is taken.
        if (( epact == 25 && golden > 11) || epact == 24 )
            epact++;
        int n = 44 - epact;
        // An offset below 21 is pushed a lunar month later so the full moon does not fall before
        // the equinox window.
        n += 30 * ( n < 21 ? 1 : 0);
        // Moves n to the Sunday strictly after the full-moon day, because the remainder term adds
        // between 1 and 7.
        n += 7 - ((d + n) % 7);
        // n counts days from March 1st, so values above 31 spill into April; GregorianCalendar
        // months are zero based, 2 for March and 3 for April.
        if (n > 31)
            return new GregorianCalendar(year, 3, n-31);
        else
            return new GregorianCalendar(year, 2, n);
    }

    // Assuming Gregorian calendar
    public static synchronized boolean isLeapYear(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        // 2000 is a leap year through the 400 rule, while 1900 fails both tests.
        if (year % 400 == 0) {
            return true;
        }

        if ((year % 4 == 0) && (year % 100 != 0)) {
            return true;
        } else {
            return false;
        }
    }

    // Assuming Gregorian calendar
    public static synchronized boolean isLeapYear(int date) {
        int year = Model.year(date);
        if (year % 400 == 0) {
            return true;
        }

        if ((year % 4 == 0) && (year % 100 != 0)) {
            return true;
        } else {
            return false;
        }
    }

    // If cal falls on Sat or Sun, roll off to Fri or Mon.  Week is assumed as Sun -> Sat
    public static synchronized void rollOffWeekend(Calendar cal) {
        // A Saturday becomes Friday; the second test never fires after that because Friday is not
        // Sunday.
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            cal.add(Calendar.DATE, -1);
        }

        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            cal.add(Calendar.DATE, 1);
        }
    }

    // If forward, roll forward to the given day of week, else roll back to it.
    public static synchronized void rollToDayOfWeek(Calendar cal, int dow, boolean forward) {
        int currentDow = cal.get(Calendar.DAY_OF_WEEK);
        int diff = 0;
        if (forward) {
            // Adds 7 when the target weekday is earlier in the Sunday-first week, so forward from
            // Thursday (5) to Monday (2) gives -3 + 7 = 4 days, and 0 when already there.
            diff = (dow - currentDow) + ((dow - currentDow) < 0 ? 7 : 0);
            cal.add(Calendar.DATE, diff);
        } else {
            // Mirror image of the forward case, so an already matching day stays put.
            diff = (currentDow - dow) + ((currentDow - dow) < 0 ? 7 : 0) ;
            cal.add(Calendar.DATE, -diff);
        }

    }

    public static synchronized int rollForwardOneTradingDay(int firstDate) {
        int date = firstDate;
        // The do-while always advances at least one day, so the start date itself is never
        // returned even if it trades.
        do {
            date = Model.dateAdd(date, 1, Calendar.DAY_OF_YEAR);
        } while (!isTradingDay(date));
        return date;
    }

    public static synchronized void rollForwardOneTradingDay(Calendar date)
    {
        do {
            date.add(Calendar.DAY_OF_YEAR, 1);
        } while (!isTradingDay(date));
    }

    public static synchronized int rollBackwardOneTradingDay(int firstDate) {
        int date = firstDate;
        do {
            date = Model.dateAdd(date, -1, Calendar.DAY_OF_YEAR);
        } while (!isTradingDay(date));
        return date;
    }

    /**
     * Each step skips weekends and holidays, so 20240328 plus one gives 20240401, past Good Friday
     * and the weekend; zero returns the input even if it is not a trading day.
     */
    public static synchronized int rollTradingDays(int firstDate, int numDays) {
        int date = firstDate;
        if (numDays == 0) {
            return firstDate;
        } else if (numDays < 0) {
            // Counts up from a negative numDays to zero, stepping back once per iteration.
            for (int i = numDays; i < 0; i++) {
                date = rollBackwardOneTradingDay(date);
            }
            return date;
        } else {
            for (int i = 0; i < numDays; i++) {
                date = rollForwardOneTradingDay(date);
            }
            return date;
        }
    }

    // Return payment date for GSE passthrough, rolled forward to a trading date
    public static synchronized int getMbsPayDate(GSE gse, int year, int month)
    {
        // Builds a YYYYMMDD int from a one-based month and the GSE payment day, so a payment day
        // of 25 in February 2024 gives 20240225, a Sunday, which rolls to 20240226.
        int date = year * 10000 + month * 100 + gse.paymentDay;
        return tradingDay(date);
    }

    // Payment date for mortgage security.  If this month's pay date is before the settle date, return
    // next month's pay date.
    public static synchronized int getNextMbsPayDate(GSE gse, int settleDate)
    {
        // Settlement is first moved onto a trading day so the comparison below uses the date that
        // actually settles.
        int adjSettleDate = tradingDay(settleDate);
        // Despite its name, this is one calendar month after the adjusted settlement, used to get
        // next month's year and month, including a December to January rollover.
        int twoAheadDate = Model.dateAdd(adjSettleDate, 1, Calendar.MONTH);
        int payDate0 = getMbsPayDate(gse, Model.year(adjSettleDate), Model.month(adjSettleDate));
        int payDate1 = getMbsPayDate(gse, Model.year(twoAheadDate), Model.month(twoAheadDate));

        // A pay date equal to the settlement date counts as this month's payment.
        if (payDate0 >= adjSettleDate) {
            return payDate0;    // return pay date this month
        } else {
            return payDate1;    // return pay date next month
        }
    }

    // Given an input settlement date, return the passthrough payment date of the following month.
    public static synchronized int getNextMbsPayDateForSettleDate(GSE gse, int settleDate)
    {
        // Always uses the month after the adjusted settlement, unlike getNextMbsPayDate, which may
        // return this month's date.
        int adjSettleDate = tradingDay(settleDate);
        int twoAheadDate = Model.dateAdd(adjSettleDate, 1, Calendar.MONTH);
        return getMbsPayDate(gse, Model.year(twoAheadDate), Model.month(twoAheadDate));
    }

    // Month codes with info
    public static enum MonthShortNames {
        JAN(Calendar.JANUARY),
        FEB(Calendar.FEBRUARY),
        MAR(Calendar.MARCH),
        APR(Calendar.APRIL),
        MAY(Calendar.MAY),
        JUN(Calendar.JUNE),
        JUL(Calendar.JULY),
        AUG(Calendar.AUGUST),
        SEP(Calendar.SEPTEMBER),
        OCT(Calendar.OCTOBER),
        NOV(Calendar.NOVEMBER),
        DEC(Calendar.DECEMBER);

        /**
         * Holds the zero-based Calendar month constant, 0 for January.
         */
        public int javaCalCode;

        MonthShortNames(int code) {
            javaCalCode = code;
        }

        public static int getJavaCalCode(String name)
        {
            try {
                // Only the first three letters are used, case-insensitively, so "january" and
                // "Jan" both map to JAN.
                MonthShortNames month = MonthShortNames.valueOf(name.substring(0, 3).toUpperCase());
                return month.javaCalCode;
            } catch (Exception ex) {
                // Any failure, such as a null name, a name under three letters or an unknown
                // prefix, yields Integer.MAX_VALUE as a not-found marker.
                return Integer.MAX_VALUE;
            }
        }

        // 0 month based to 1 month based
        public static int getMonthAsInt(String name) {
            try {
                int code = getJavaCalCode(name);
                // The marker passes through unchanged so callers can test a single value, while
                // real codes gain one, giving 1 for January.
                return code == Integer.MAX_VALUE ? code : code+1;	// 0 -> 1 based
            } catch (Exception ex) {
                return Integer.MAX_VALUE;
            }
        }
    };
}
