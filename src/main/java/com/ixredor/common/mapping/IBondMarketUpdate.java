/*
 * Market event with trade figures and a benchmark comparison. calculate takes a benchmark curve
 * and returns an IBondMarketUpdate, and tenor is the only writable property.
 */
package com.ixredor.common.mapping;

import com.ixredor.common.mapping.adapters.thomsonreuters.IBenchmarkCurve;
import com.ixredor.common.sets.Item;

public interface IBondMarketUpdate extends IMarketEvent {

	IBondMarketUpdate calculate(IBenchmarkCurve curve);
	
	/**
	 * Redeclares the IMarketEvent method.
	 */
	@Override
	Item toItem();
	
	String getTicker();
	double getSize();
	double getPrice();
	double getYield();
	double getSpread();
	double getTenor();
	void setTenor(double tenor);
	
	double getBenchmarkYield();
	String getBenchmarkSource();
	int getMaturity();

}
