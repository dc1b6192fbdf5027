package com.ixredor.gnma.pool;

import com.ixredor.jobs.JobRunner;

/**
 * Reader for GNMA Type 1 pool factors.
 * 
 */
public final class GnmaPoolType1Reader extends GnmaPoolFactorReader {

	/**
	 * The Type 1 layout is the only difference; all parsing is in the base reader.
	 */
	public GnmaPoolType1Reader(JobRunner context) {
		super(context, new GnmaPoolLayout(GnmaPoolLayout.Type.TYPE1));
	}

}
