/*
 * Reads pool factor files line by line through the fixed columns of PoolFileLayout.
 */
package com.ixredor.tranche.factor;

import com.ixredor.jobs.AbstractJobRunner;

/**
 * Reader for pool factors files.
 * 
 */
public final class PoolFactorReader extends FactorFileReaderBase {

	public PoolFactorReader(AbstractJobRunner context) {
		super(new PoolFileLayout());
	}
}
