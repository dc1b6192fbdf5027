/*
 * Mutable holder pairing a bond market event with the benchmark RICs of interest for it. The
 * constructor and setters store the given references directly, with no checks, so either field may
 * be null.
 */
package com.ixredor.common.mapping;

import com.ixredor.common.mapping.adapters.thomsonreuters.BondMarketEvent;
import com.ixredor.common.marketdata.RicsOfInterest;

public class BondMarketModelAddendum {
	
	private BondMarketEvent event;
	private RicsOfInterest benchmarks;
	
	public BondMarketModelAddendum(BondMarketEvent event, RicsOfInterest benchmarks) {
		this.event = event;
		this.benchmarks = benchmarks;
	}

	public BondMarketEvent getEvent() {
		return event;
	}

	public void setEvent(BondMarketEvent event) {
		this.event = event;
	}

	public RicsOfInterest getBenchmarks() {
		return benchmarks;
	}

	public void setBenchmarks(RicsOfInterest benchmarks) {
		this.benchmarks = benchmarks;
	}
	
	
	
	

}
