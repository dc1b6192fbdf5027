package com.ixredor.common.calendar;

/**
 * Declaration order is the order getBondMarketHoliday checks, so the first matching holiday wins.
 */
public enum BondMarketHolidays {
    NEW_YEARS_DAY,
    MARTIN_LUTHER_KING_DAY, // 3rd Monday in January
    PRESIDENTS_DAY, // 3rd Monday in February
    GOOD_FRIDAY,
    MEMORIAL_DAY,    // Last Monday in May
    INDEPENDENCE_DAY,
    LABOR_DAY,  // First Monday in September
    COLUMBUS_DAY,   // 2nd Monday in October
    VETERANS_DAY,
    THANKSGIVING_DAY,
    CHRISTMAS_DAY
}
