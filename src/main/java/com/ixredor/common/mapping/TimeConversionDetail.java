/*
 * Mutable holder pairing a local and a target Exchange with an integer trade date.
 */
package com.ixredor.common.mapping;

public class TimeConversionDetail {
	
	public Exchange local;
	public Exchange target;
	public int tradedate;
	
	public TimeConversionDetail(Exchange local, Exchange target, int tradedate) {
		this.local = local;
		this.target = target;
		this.tradedate = tradedate;
	}

}
