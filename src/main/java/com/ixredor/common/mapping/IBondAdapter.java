/*
 * Contract for filling a Bond from a data provider, given an identifier and the kind of identifier
 * it is.
 */
package com.ixredor.common.mapping;

import com.ixredor.common.calculator.Bond;
import com.ixredor.common.sets.ValidationException;

public interface IBondAdapter {

	public void populate(Bond bond, String identifier, AssetIdentifier type) throws ValidationException;
}
