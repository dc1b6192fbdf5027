/*
 * getSet returns a MetricsSet sized by an item count relative to a reference timestamp, and
 * getNewInstance creates a SovereignBond.
 */
package com.ixredor.common.mapping;

import com.ixredor.common.calculator.SovereignBond;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.sets.ValidationException;

public interface ISovereignBondAdapter {

	public MetricsSet getSet(int items, SovereignBond.BondMarketTimestamp referenceTimeStamp) throws ValidationException;
	
	public SovereignBond getNewInstance();
}
