/*
 * Money market rate indices, each carrying a description, currency, tenor in days, curve id and
 * group number. Tenors count 30 days per month, so 1M is 30, 6M is 180 and 1Y is 360, while
 * overnight indices use 1. getCommonIndex picks one default index per currency.
 */
package com.ixredor.common.mapping;

import com.ixredor.common.calculator.MoneyMarketInstrument;
import com.ixredor.common.calculator.MoneyMarketInstrument.Currency;

import static com.ixredor.common.calculator.MoneyMarketInstrument.Currency.AUD;
import static com.ixredor.common.calculator.MoneyMarketInstrument.Currency.CAD;
import static com.ixredor.common.calculator.MoneyMarketInstrument.Currency.EUR;
import static com.ixredor.common.calculator.MoneyMarketInstrument.Currency.GBP;
import static com.ixredor.common.calculator.MoneyMarketInstrument.Currency.NZD;
import static com.ixredor.common.calculator.MoneyMarketInstrument.Currency.USD;

public enum MoneyMarketIndex {

	/**
	 * All tenors of a family share a curve id and group, e.g. the four USD Libor constants share
	 * "usdlibor" and group 1.
	 */
	USDLIB1M("USD Libor 1M",  USD, 30, "usdlibor", 1),
	USDLIB3M("USD Libor 3M",  USD, 90, "usdlibor", 1),
	USDLIB6M("USD Libor 6M",  USD, 180, "usdlibor", 1),
	USDLIB1Y("USD Libor 1Y",  USD, 360, "usdlibor", 1),
	
	EURLIB1M("EUR Libor 1M",  EUR, 30,  "euribor", 2),
	EURLIB3M("EUR Libor 3M",  EUR, 90,  "euribor", 2),
	EURLIB6M("EUR Libor 6M",  EUR, 180, "euribor", 2),
	EURLIB1Y("EUR Libor 1Y",  EUR, 360, "euribor", 2),
	EONIA("Euro Overnight Index", EUR, 1, "eonia", 3),
	
	GBPLIB1M("GBP Libor 1M", GBP, 30,  "gbplibor", 4),
	GBPLIB3M("GBP Libor 3M", GBP, 90,  "gbplibor", 4),
	GBPLIB6M("GBP Libor 6M", GBP, 180, "gbplibor", 4),
	GBPLIB1Y("GBP Libor 1Y", GBP, 360, "gbplibor", 4),
	SONIA("Sterling Overnight Index", GBP, 1, "sonia", 5),
	
	CADBA1M("CAD BA 1M", CAD, 30, "caba", 6),
	CADBA3M("CAD BA 3M", CAD, 90, "caba", 6),
	CADBA6M("CAD BA 6M", CAD, 180, "caba", 6),
	CADBA1Y("CAD BA 1Y", CAD, 360, "caba", 6),
	
	/**
	 * CAD Libor reuses the "caba" curve id of CAD BA but has its own group, 7 instead of 6, so
	 * group and curve id do not always split the same way.
	 */
	CADLIB1M("CAD Libor 1M", CAD, 30, "caba", 7),
	CADLIB3M("CAD Libor 3M", CAD, 90, "caba", 7),
	CADLIB6M("CAD Libor 6M", CAD, 180, "caba", 7),
	CADLIB1Y("CAD Libor 1Y", CAD, 360, "caba", 7),
	
	BBSW1M("Australian Bank Bill Swap 1M", AUD, 30, "audbb", 8),
	BBSW3M("Australian Bank Bill Swap 3M", AUD, 90, "audbb", 8),
	
	BKBM3M("New Zealand Bank Bill 3M", NZD, 90, "nzdbb", 9);
	
	/**
	 * Public and final, so the fields are read directly rather than through getters.
	 */
	public final String description;
	public final Currency currency;
	public final int tenorInDays;
	public final String curveId;
	public final int group;
	
	private MoneyMarketIndex(String description,   
			 Currency currency, 
			 int tenorInDays,
			 String curveId,
			 int group) {
		this.description = description;
  	    this.currency = currency;
		this.tenorInDays = tenorInDays;
		this.curveId = curveId;
		this.group = group;
	}
	
	/**
	 * Returns the 1M index for each currency except NZD, whose only index is BKBM3M. Any currency
	 * without a case falls back to USDLIB1M, and a null currency throws NullPointerException from
	 * the switch.
	 */
	public static MoneyMarketIndex getCommonIndex(MoneyMarketInstrument.Currency currency) {
		
		switch (currency) {
				case USD:
					return USDLIB1M;
				case EUR:
					return EURLIB1M;
				case CAD:
					return CADLIB1M;
				case AUD:
					return BBSW1M;
				case NZD:
					return BKBM3M;
				case GBP:
					return GBPLIB1M;
				default:
					return USDLIB1M;
		}
	}
}
