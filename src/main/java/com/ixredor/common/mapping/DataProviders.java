/*
 * Same mapping as BondDataProviders: the DSFI constant yields a new DsfiBondAdapter from each
 * getAdapter call.
 */
package com.ixredor.common.mapping;

import com.ixredor.common.mapping.adapters.thomsonreuters.DsfiBondAdapter;
import com.ixredor.common.sets.ValidationException;

public enum DataProviders {

	DSFI(0);
	
	private DataProviders(int code) {
	}
	
	public final IBondAdapter getAdapter() throws ValidationException {
		
		switch (this) {
		
				case DSFI :
					return new DsfiBondAdapter();
				// Reached only by a constant that has no case above.
				default:
					throw new ValidationException("Corporate bond adapter is not implemented for: " + this.name());
		}
		
	}
}
