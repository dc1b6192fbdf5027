package com.ixredor.gnma.pool;

import com.ixredor.jobs.JobRunner;

/**
 * Reader for GNMA Type 2 pool factors.
 * 
 */
public final class GnmaPoolType2Reader extends GnmaPoolFactorReader {

	/**
	 * The Type 2 layout is the only difference; all parsing is in the base reader.
	 */
	public GnmaPoolType2Reader(JobRunner context) {
		super(context, new GnmaPoolLayout(GnmaPoolLayout.Type.TYPE2));
	}

}
