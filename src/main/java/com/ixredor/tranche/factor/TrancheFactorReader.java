package com.ixredor.tranche.factor;

import com.ixredor.jobs.AbstractJobRunner;

/**
 * Reader for the fixed-layout tranche file.
 * 
 */
public final class TrancheFactorReader extends FactorFileReaderBase {

	/**
	 * The tranche file has no header, and this layout supplies every column.
	 */
	public TrancheFactorReader(AbstractJobRunner context) {
		super(new TrancheFileLayout());
	}
}
