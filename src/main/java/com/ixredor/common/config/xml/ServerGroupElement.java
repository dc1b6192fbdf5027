package com.ixredor.common.config.xml;

/**
 * The purpose of this element class is to represent a server group element
 * for the config file. 
 *
 */
public final class ServerGroupElement extends NamedServerList {

    /**
     * Initializes the ServerGroupElement.
     * @param name
     */
	public ServerGroupElement(String name) {
		// Adds no state. The type alone marks this list as a server group element.
		super(name);
	}

}
