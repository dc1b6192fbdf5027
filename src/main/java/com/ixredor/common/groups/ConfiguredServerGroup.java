package com.ixredor.common.groups;

import com.ixredor.common.solr.ServerId;
import com.ixredor.common.config.xml.ServerGroupElement;

import java.util.ArrayList;

/**
 * The purpose of this class is to represent a ServerGroup
 * that was configured in the config file.
 *
 */
public final class ConfiguredServerGroup extends ServerGroup {

	private ConfiguredServerGroup(String name, ArrayList<ServerId> serverIds) throws GroupException {
		super(name, serverIds);
	}

	public ConfiguredServerGroup(ServerGroupElement element) throws GroupException {
		super(element);
	}

	public ConfiguredServerGroup(ServerId id) throws GroupException {
		super(id);
	}

}
