/*
 * Kinds of day on an exchange calendar, plus UNKNOWN.
 */
package com.ixredor.common.mapping;

public enum ExchangeDayType {
	BUSINESS_DAY,
	WEEKEND,
	HOLIDAY,
	UNKNOWN
}
