/*
 * Abstract bond base whose subclasses supply id, id type and maturity; years to maturity is
 * Model.days360 from settlement to that maturity, divided by 360.
 */
package com.ixredor.common.calculator;

import com.ixredor.common.mapping.AssetIdentifier;
import com.ixredor.common.models.Model;

public abstract class AnalyticBond extends AnalyticObject implements Cloneable
{
	public abstract String getId(); 
	abstract int getMaturity();
	abstract AssetIdentifier getIdType();
	
	protected AnalyticBond()
	{
		super();
	}
	
	/**
	 * Calculate years-to-maturity on basis of days/360
	 * @param settle_dt
	 * @return
	 */
	public double getYearsToMaturity(int settle_dt)
	{
		// For example, a count of 540 days gives 1.5 years.
		return Model.days360(settle_dt, getMaturity()) / 360d;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
