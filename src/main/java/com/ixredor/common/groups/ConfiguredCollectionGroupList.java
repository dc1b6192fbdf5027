/*
 * Builds collection groups from parsed collection elements and returns them typed as collection
 * groups, since getGroup is overridden to go through getCollection, which casts the stored group.
 */
package com.ixredor.common.groups;

import com.ixredor.common.config.xml.CollectionElement;
import com.ixredor.common.config.xml.CollectionElements;

/**
 * The purpose of this class is to represent an ArrayList
 * of ConfiguredCollection objects.
 *
 */
public final class ConfiguredCollectionGroupList extends ServerGroupList {
		
	public final void loadCollections(CollectionElements eCollections) throws GroupException {
		// A null element list adds no groups.
		if (eCollections != null) {
			for (CollectionElement e : eCollections) {
				// A server id with no registered server throws GroupException, and groups added
				// before it stay in the list.
				addGroup(new ConfiguredCollectionGroup(e));
			}
		}
	}
	
	/**
	 * @return ConfiguredCollection
	 */
	public final ConfiguredCollectionGroup getCollection(int index) {
		ConfiguredCollectionGroup configuredCollection = (ConfiguredCollectionGroup)super.getGroup(index);
		return configuredCollection;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final ServerGroup getGroup(int index) {
		return getCollection(index);
	}
	
}
