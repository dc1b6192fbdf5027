package com.ixredor.common.groups;

import com.ixredor.common.solr.ServerId;
import com.ixredor.common.config.xml.CollectionElement;

import java.util.ArrayList;

/**
 * The purpose of this class is to represent a ServerGroup
 * that was configured in the config file as a collection.
 *
 */
public final class ConfiguredCollectionGroup extends ServerGroup {

	private ConfiguredCollectionGroup(String name, ArrayList<ServerId> serverIds) throws GroupException {
		super(name, serverIds);
	}

	public ConfiguredCollectionGroup(CollectionElement eElement) throws GroupException {
		super(eElement);
	}

	public ConfiguredCollectionGroup(ServerId id) throws GroupException {
		super(id);
	}

}
