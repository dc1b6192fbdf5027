package com.ixredor.common.groups;

import com.ixredor.common.solr.ManagedSolrServer;

import java.util.ArrayList;

/**
 * The purpose of this class is to represent an ArrayList
 * of ServerGroup objects.
 *
 */
public class ServerGroupList {

	/**
	 * Ordered list of groups. The same server may belong to several groups.
	 */
	private ArrayList<ServerGroup> groups;
	
	/**
	 * Initializes a new instance of ServerGroupList.
	 */
	public ServerGroupList() {
		this.groups = new ArrayList<ServerGroup>();
	}
	
	/**
	 * Add the group given to the ArrayList of groups.
	 *
	 * @param group ServerGroup object to add.
	 */
	public final void addGroup(ServerGroup group) {
		this.groups.add(group);
	}

	/**
	 * Returns a ServerGroup object via the .get() method of the ArrayList.
	 * @param index
	 */
	public ServerGroup getGroup(int index) {
		// An index outside 0 to size-1 throws IndexOutOfBoundsException. Subclasses narrow the
		// returned type.
		return this.groups.get(index);
	}

	/**
	 * Gets the number of groups.
	 * @return number of groups.
	 */
	public final int size() {
		return this.groups.size();
	}
	
	/**
	 * Get the ArrayList of ServerGroup objects.
	 * @return
	 */
	public final ArrayList<ServerGroup> getGroups() {
		// Returns the live list, so changes made through it change this object.
		return this.groups;
	}
	
	/*
	 * Retrieve the groups that contain the given server.
	 */
	public final ArrayList<ServerGroup> getGroupsContaining(ManagedSolrServer mso) {
		// Matches come back in list order, and the list is empty when no group holds the server.
		ArrayList<ServerGroup> groups = new ArrayList<ServerGroup>();
		for (ServerGroup g : this.groups) {
			if (g.containsServer(mso)) {
				groups.add(g);
			}
		}
		return groups;
	}

	/**
	 * Remove a given ServerGroup from within this list.
	 * @param group to remove.
	 */
	public final void removeGroup(ServerGroup group) {
		// ServerGroup keeps Object.equals, so only the same instance is removed.
		this.groups.remove(group);
	}

	/**
	 * Determines if the given ManagedSolrServer exists within this group list.
	 * 
	 * @param mso the server to be searched for.
	 * @return true if found; otherwise, false.
	 */
	public final boolean containsServer(ManagedSolrServer mso) {
		boolean exists = false;
		for (ServerGroup group : this.groups) {
			if (group.containsServer(mso)) {
				exists = true;
				break;
			}
		}
		
		return exists;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Groups:");
		for (ServerGroup group : this.groups) {
			sb.append("\n");
			sb.append(group);
		}
		return sb.toString();
	}
	
}
