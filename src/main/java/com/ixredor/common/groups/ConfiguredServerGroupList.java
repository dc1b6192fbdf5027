package com.ixredor.common.groups;

import com.ixredor.common.config.xml.ServerGroupElement;
import com.ixredor.common.config.xml.ServerGroupElements;

/**
 * The purpose of this class is to represent an ArrayList
 * of ConfiguredServerGroup objects.
 *
 */
public final class ConfiguredServerGroupList extends ServerGroupList {

	/**
	 * Load the configured server groups if provided.
	 * 
	 * @throws GroupException
	 */
	public final void loadGroups(ServerGroupElements groupElements) throws GroupException {
		// A null element list loads nothing. The first unresolvable group throws, and groups added
		// before it stay in the list.
		if (groupElements != null) {
			for (ServerGroupElement e : groupElements) {
				addGroup(new ConfiguredServerGroup(e));
			}
		}
	}
	
	/**
	 * Returns a ConfiguredServerGroup object via the ServerGroupList.getGroup method.
	 * @param index
	 */
	private ConfiguredServerGroup getConfiguredGroup(int index) {
		// The cast holds only while every added group is a ConfiguredServerGroup. addGroup accepts
		// any ServerGroup.
		ConfiguredServerGroup csg = (ConfiguredServerGroup)super.getGroup(index);
		return csg;
	}
	
	/**
	 * Override to return a ConfiguredServerGroup object.
	 * @return ConfiguredServerGroup
	 */
	@Override
	public final ServerGroup getGroup(int index) {
		return getConfiguredGroup(index);
	}

}
