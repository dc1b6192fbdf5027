package com.ixredor.common.config.xml;

import com.ixredor.common.solr.ServerId;

import java.util.ArrayList;

/**
 * The purpose of this element class is to represent an element
 * for the config file that has a named list of servers.
 *
 */
public class NamedServerList {

	/**
	 * Base for named lists of server ids. Ids keep insertion order, duplicates are kept, and
	 * getServerIds returns the live list.
	 */
	private String name;
	private ArrayList<ServerId> serverIds;
	
	public NamedServerList(String name) {
		this.name = name;
		this.serverIds = new ArrayList<ServerId>();
	}
	
	/**
	 * Adds a server id to this list.
	 * @param oId
	 */
	public final void addServerId(ServerId oId) {
		this.serverIds.add(oId);
	}
	
	/**
	 * @return name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @return the serverIds
	 */
	public final ArrayList<ServerId> getServerIds() {
		return serverIds;
	}

}
