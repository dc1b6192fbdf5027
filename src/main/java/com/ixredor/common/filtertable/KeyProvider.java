package com.ixredor.common.filtertable;

/**
 * Maps the fields of a set to the keys they are rendered under (MetricsSet.render).
 */
public interface KeyProvider {

	/**
	 * @param field a field of the set
	 * @return the key (label) to render the field under, or null to leave the field out
	 */
	String getKey(String field);
}
