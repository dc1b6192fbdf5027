/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.ixredor.common.index;

public interface Callback {

	public void execute();
	
}
