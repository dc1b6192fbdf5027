/*
 * Exchange session states, splitting a trading day into pre-open, open and post-close phases.
 */
package com.ixredor.common.mapping;

public enum ExchangeStatus {

	TRADING_DAY_PRE_OPEN, 
	TRADING_DAY_OPEN, 
	TRADING_DAY_POST_CLOSE, 
	WEEKEND, 
	HOLIDAY,
	UNKNOWN;
	
	
}
