/*
 * Supplies one payload object, with no type fixed by the interface.
 */
package com.ixredor.common.filtertable;

public interface ValueProvider {
	  public Object getPayload();
}
