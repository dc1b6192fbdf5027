package com.ixredor.common.groups;

import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.ServerId;
import com.ixredor.common.solr.ServerRegistry;
import com.ixredor.common.config.xml.NamedServerList;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The purpose of this class is to represent a server grouping.
 * 
 */
public class ServerGroup {
	
	/**
	 * A named group of servers resolved from ids through the registry. The group cannot be built
	 * if any id is unknown.
	 */
	private String name;
	private ArrayList<ManagedSolrServer> servers = null;
	
	/**
	 * Initializes this object.
	 * @param name
	 * @param serverIds
	 * @throws GroupException
	 */
	public ServerGroup(String name, ArrayList<ServerId> serverIds) throws GroupException {
		this.name    = name;
		
		loadServers(serverIds);
	}

	/**
	 * Initializes this object.
	 * @param oList
	 * @throws GroupException
	 */
	public ServerGroup(NamedServerList oList) throws GroupException {
		this(oList.getName(), oList.getServerIds());
	}

	/**
	 * Initializes this object with an auto-generated name.
	 * @param id
	 * @throws GroupException
	 */
	public ServerGroup(ServerId id) throws GroupException {
		ArrayList<ServerId> aServerIds = new ArrayList<ServerId>();
		aServerIds.add(id);
		
		loadServers(aServerIds);
		// The name is set only after loading succeeds. Each call draws a new UUID, so two groups
		// for the same id get different names.
		String sId = UUID.randomUUID().toString();
		this.name = "auto-name-" + sId;
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Load the servers for the names given.
	 *
	 * @param serverIds List
	 * @throws GroupException Thrown if an instance cannot be located.
	 */
	private void loadServers(ArrayList<ServerId> serverIds) throws GroupException {
		ManagedSolrServer mso;
		// All or nothing: the first unknown id throws GroupException. An empty id list gives a
		// group for which hasServers is false.
		ServerRegistry r = ServerRegistry.getInstance();
		this.servers = new ArrayList<ManagedSolrServer>();
		for (ServerId id : serverIds) {
			mso = r.findServerById(id);
			if (mso != null) {
				servers.add(mso);
			}
			else {
				throw new GroupException("No server found for server id: " + id.toString());
			}
		}
	}

	/**
	 * @return the servers
	 */
	public final ArrayList<ManagedSolrServer> getServers() {
		return this.servers;
	}

	/**
	 * Check to see if this ManagedSolrServer is a member of this ServerGroup.
	 * 
	 * @param mso
	 * @return true if mso is a member of this ServerGroup; otherwise, false.
	 */
	public final boolean containsServer(ManagedSolrServer mso) {
		return this.servers.contains(mso);
	}

	/**
	 * Removes the given ManagedSolrServer from this group.
	 * @param mso the server to remove.
	 */
	public final void removeServer(ManagedSolrServer mso) {
		// Removes only the first occurrence. Duplicate ids in the source list produce duplicate
		// entries here.
		this.servers.remove(mso);
	}

	/**
	 * Indicates that there are servers in this group.
	 * @return true if this group has servers; otherwise, false.
	 */
	public final boolean hasServers() {
		if (this.servers != null && this.servers.size() > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns a count of a group's servers.
	 * @return the number of servers in this group or zero if empty or null.
	 */
	public final int getServerCount() {
		if (this.hasServers()) {
			return this.servers.size();
		}
		else {
			return 0;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "SolrServerGroup [name=" + name + ", servers=" + servers + "]";
	}
	
}
