package com.ixredor.common.config.xml;

/**
 * The purpose of this element class is to represent an element
 * for the config file that has a collection of servers.
 *
 */
public final class CollectionElement extends NamedServerList {

	/**
	 * Initializes the CollectionElement.
	 * @param name
	 */
	public CollectionElement(String name) {
		// Adds no state. The type alone marks this list as a collection element.
		super(name);
	}

}
