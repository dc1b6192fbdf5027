package com.ixredor.common.solr;

import com.ixredor.common.broadcast.BroadcastManager;
import com.ixredor.common.broadcast.EventBroadcaster.AlertType;
import com.ixredor.common.config.ServersConfig;
import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.endpoint.DomainCredentials;
import com.ixredor.common.fileutils.FileUtilities;
import com.ixredor.common.sets.Item;
import com.ixredor.common.solr.command.CommandException;
import com.ixredor.common.solr.command.optimize.downstate.ServerStateNotifier;
import com.ixredor.common.solr.command.optimize.downstate.StateNotifierException;
import com.ixredor.common.config2.ConfigException;
import com.ixredor.common.config2.ConfigFile;
import com.ixredor.common.config2.ServerEntry;
import com.ixredor.common.config.xml.CollectionElement;
import com.ixredor.common.config.xml.CollectionElements;
import com.ixredor.common.config.xml.ServerGroupElement;
import com.ixredor.common.config.xml.ServerGroupElements;
import com.ixredor.common.groups.ConfiguredCollectionGroup;
import com.ixredor.common.groups.ConfiguredCollectionGroupList;
import com.ixredor.common.groups.ConfiguredServerGroup;
import com.ixredor.common.groups.ConfiguredServerGroupList;
import com.ixredor.common.groups.GroupException;
import com.ixredor.common.groups.ServerGroup;
import com.ixredor.common.groups.ServerGroupList;
import com.ixredor.common.proxy.ProxyConfig2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * List of servers
 */
public class ServerRegistry extends BroadcastManager {
    private final static Logger LOG = LoggerFactory.getLogger(ServerRegistry.class);
    private static ServerRegistry INSTANCE = null;
    private ServerMap servers;
    private ConfiguredServerGroupList readGroups = null;
    private ConfiguredCollectionGroupList writeGroups = null;
    /**
     * Guards replacement and changes of readGroups and writeGroups; the server map locks on
     * itself.
     */
    private Object groupLock = new Object();
    private boolean enabled = false;
    
    /**
     * Both group lists start empty, so group accessors return non-null lists after construction.
     */
    private ServerRegistry() {
        servers = new ServerMap();
                
        synchronized(groupLock) {
            writeGroups = new ConfiguredCollectionGroupList();
            readGroups = new ConfiguredServerGroupList();
        }
    }
    
    /**
     * Returns the shared registry, creating it on first call.
     */
    public static ServerRegistry getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ServerRegistry();
        }
        return INSTANCE;
    }        
    
    /**
     * Splits on a literal pipe, escaped because split takes a regex; "a|b" makes two addServer
     * calls, each broadcasting SERVER_ADDED.
     */
    private void addServers(String urls) throws ServerException {
        String[] addrs = urls.split("\\|");
        
        for(String addr : addrs) {
            addServer(addr);
        }
    }
    
    /**
     * Load config from file
     * @param file
     * @throws ServerException 
     */
    public final void loadConfigFile(File file) throws ServerException {
        ConfigFile config = null;
        
        try {
            config = new ConfigFile(file);
        } catch (ConfigException ex) {
            throw new ServerException("Problem reading server XML configuration.", ex);
        }
        
        // Read before any server is added; while false, startChecks() writes the server list to
        // ServersConfig.
        this.enabled = config.isUseCollections();        
        
        // Servers are registered before the config's groups are loaded, without broadcasting. Each
        // registration already runs syncGroups, so single-server groups exist before the
        // configured ones are added.
        for(ServerEntry entry : config.getServers()) {
            addServer(entry, true, false);
        }
        
        try {
            // The groups the per-server syncs above created are cleared before the configured
            // groups are loaded.
            resetGroups();
            loadGroupsFrom(config);
        
            // for now, assign any servers without an assigned role as editors
            ConfiguredCollectionGroupList groups;
            
            groups = getWriteGroups();
            
            // Servers in write groups that carry no role become EDITOR; roles already set are
            // kept. This is the same loop as assignEditors().
            for(ServerGroup group : groups.getGroups()) {
                for(ManagedSolrServer server : group.getServers()) {
                    if (!server.getRole().hasRole()) {
                        server.setRole(ServerRole.EDITOR);
                    }
                }
            }        
            
            // The final sync drops group members that are not enabled in the registry, removes
            // groups left empty, and adds groups for any enabled server still uncovered.
            syncGroups();
        } catch (GroupException ex) {
            throw new ServerException("Problem adding groups.", ex);
        }                        
        
        LOG.debug(writeGroups.toString());
        LOG.debug(readGroups.toString());
    }
    
    /**
     * Reset the groups (clear out groups, load from scratch)
     */
    private void resetGroups() {
        synchronized(groupLock) {
            writeGroups = new ConfiguredCollectionGroupList();
            readGroups = new ConfiguredServerGroupList();
        }                
    }
    
    /**
     * Load groups from config file
     * @param config
     * @throws GroupException 
     */
    private void loadGroupsFrom(ConfigFile config) throws GroupException {
        // Only appends; nothing already in either list is cleared here.
        synchronized(groupLock) {
            CollectionElements collections = config.getCollections();
            ServerGroupElements groups = config.getGroups();
        
            // A config without collections or groups leaves that list unchanged.
            if (collections != null) {
                for(CollectionElement collection : collections) {
                    writeGroups.addGroup(new ConfiguredCollectionGroup(collection));
                }
            }

            if (groups != null) {
                for(ServerGroupElement group : groups) {                
                    readGroups.addGroup(new ConfiguredServerGroup(group));
                }
            }
        }
    }
    
    /**
     * For all groups, remove any servers that aren't in the registry
     * @param groups - A ServerGroupList 
     */
    private void pruneGroups(ServerGroupList groups) {
        // Caller must hold groupLock, as syncGroups does. Membership uses contains(), so it relies
        // on ManagedSolrServer equality; disabled servers count as missing.
        ArrayList<ManagedSolrServer> missing;
        boolean onGroup;
        ArrayList<ServerGroup> remove;
        
        // first, set aside all enabled servers in registry
        ArrayList<ManagedSolrServer> usableServers = getActiveServers();
                                          
        // go through each configured group, and remove any servers aren't in
        // the registry
        
        for(ServerGroup group : groups.getGroups()) {
            // Removals are collected and applied after the loop, so the group's list is not
            // changed while it is being iterated.
            missing = new ArrayList<ManagedSolrServer>();
            
            for(ManagedSolrServer server : group.getServers()) {
                onGroup = false;
                
                // look for a match for this server in the registry
                if (usableServers.contains(server)) {
                    onGroup = true;
                }
            
                if (!onGroup) {
                    missing.add(server);
                }
            }
            
            for(ManagedSolrServer server : missing) {                                
                group.removeServer(server);
            }
        }
                
        // make a pass through all groups, and kill any that are empty                        
        remove = new ArrayList<ServerGroup>();        
        
        // Second pass: a group left with no servers is removed, again collecting first and
        // removing afterwards.
        for(ServerGroup group : groups.getGroups()) {    
            if (!group.hasServers()) {
                remove.add(group);
            }
        }
        
        for(ServerGroup group : remove) {
            groups.removeGroup(group);
        }
    }
    
    /**
     * Make sure all servers in registry are covered in read and write groups
     */
    private void syncGroups() throws GroupException {
        // Pruning runs before the coverage check, so removed or disabled servers drop out of their
        // groups before new groups are built.
        synchronized(groupLock) {
            pruneGroups(writeGroups);
            pruneGroups(readGroups);            
        
            // A server counts as covered if any read or write group holds it. An uncovered server
            // gets its own read group, plus its own write group only when editable.
            for(ManagedSolrServer server : getActiveServers()) {
                if (!writeGroups.containsServer(server) && !readGroups.containsServer(server)) {
                    if (server.isEditable()) {                        
                        writeGroups.addGroup(new ConfiguredCollectionGroup(server.getServerId()));
                    }

                    readGroups.addGroup(new ConfiguredServerGroup(server.getServerId()));
                }
            }
        }
    }    
    
    /**
     * For now, mark all servers without a specified role as an editor
     */
    private void assignEditors() {
        // Servers in write groups that have no role become EDITOR; roles already set are kept.
        ConfiguredCollectionGroupList groups;
        
        groups = getWriteGroups();
        
        for(ServerGroup group : groups.getGroups()) {
            for(ManagedSolrServer server : group.getServers()) {
                if (!server.getRole().hasRole()) {
                    server.setRole(ServerRole.EDITOR);
                }
            }
        }                
    }
    
    /**
     * Parse URL into proper server instance and add to registry
     * @param server
     * @return The managed server
     * @throws ServerException 
     */
    public final ManagedSolrServer addServer(String server) throws ServerException {
        // SERVER_ADDED is broadcast only after the server has been registered.
        try {
            LOG.debug("Adding server: " + server);

            ManagedSolrServer solr = new ManagedSolrServer(server);                                 
            
            // Registering with save runs syncGroups, so the new server gets its own groups unless
            // an existing group already holds it.
            solr = registerServer(solr, true);
            
            broadcast(AlertType.SERVER_ADDED);
                        
            LOG.debug("Done adding server: " + server);
            return solr;
        } catch (Exception ex) {
            // Any failure, including group sync, is wrapped here.
            throw new ServerException("Problem instantiating solr server: " + server, ex);
        }        
    }
    /**
     * Register solr server instance
     * @param solr
     * @return
     * @throws ServerException 
     */
    public final BaseSolrServer addServer(ServerEntry solr, boolean enabled, boolean broadcast) throws ServerException {                
        // The flag only governs the SERVER_ADDED event; registration always syncs groups.
        if (broadcast) {
            broadcast(AlertType.SERVER_ADDED);
        }
        
        try {            
            ManagedSolrServer managed = new ManagedSolrServer(solr);
            
            if (!enabled) {
                managed.setEnabled(false);
            }
            
            return registerServer(managed, true);
        } catch (Exception ex) {
            throw new ServerException("Problem instantiating solr server: " + solr.getUrl(), ex);
        }
    }        
    
    public final BaseSolrServer addServer(ServerEntry solr, boolean enabled) throws ServerException {
        return addServer(solr, enabled, true);
    }
    
    /**
     * Registers and broadcasts SERVER_ADDED.
     */
    public final BaseSolrServer addServer(ServerEntry solr) throws ServerException {
        return addServer(solr, true, true);
    }
    
    /**
     * Final registration of managed server
     * @param solr
     * @return
     * @throws ServerException 
     */
    private ManagedSolrServer registerServer(ManagedSolrServer solr, boolean save) throws ServerException {                
        // The key is the endpoint's lowercased display name, so a server with an existing key
        // replaces the earlier entry.
        servers.addServer(solr);
        
        // Without save, the server sits in the map but belongs to no group until the next sync.
        if (save) {
            try {
                syncGroups();                
            } catch (GroupException ex) {
                throw new ServerException("Problem updating groups.", ex);
            }
        }        
        
        return solr;
    }
    
    /**
     * Add server to registry
     * @param server
     * @return 
     */
    private ManagedSolrServer addManagedServer(ManagedSolrServer server) throws ServerException {
        return registerServer(server, true);
    }
    
    /**
     * Update a server in the registry
     * @param server 
     */
    @SneakyThrows
    private void updateServer(BaseSolrServer server, boolean disable, boolean save) {
        // With disable, the entry stays in the map but is marked disabled; without it, the entry
        // is deleted. Either way it leaves the enabled list, so the syncGroups call below prunes
        // it from every group.
        ManagedSolrServer managed;

        if (disable) {
            // lock caches for read/write so we don't have sync problems
            synchronized(servers) {
                if ((managed = servers.findServer(server.getConfig())) != null) {
                    managed.setEnabled(false);
                }
            }
        } else {
            servers.removeServer(server);
        }

        try {
            syncGroups();
        } catch (GroupException ex) {
            throw new ServerException("Problem updating groups for removed/disabled server.", ex);
        }                        
        
        // save only controls the SERVER_REMOVED broadcast; groups are synced either way.
        if (save) {
            broadcast(AlertType.SERVER_REMOVED);
        }
    }
    
    /**
     * Remove a server from the registry
     * @param server 
     */
    public final void removeServer(BaseSolrServer server, boolean save) {
        updateServer(server, false, save);
    }
    
    /**
     * Remove a server from the registry
     * @param server 
     */
    public final void removeServer(BaseSolrServer server) {
        updateServer(server, false, true);
    }
    
    /**
     * Disable a solr server in the registry
     * @param server 
     */
    public final void restoreServer(BaseSolrServer server) {
        updateServer(server, true, true);
    }
    
    /**
     * Get registered servers
     * @param active: get only enabled servers
     * @param sort: sort the list by identity
     * @return
     */
    private ArrayList<ManagedSolrServer> listServers(boolean active, boolean sort) {
        // ServerMap builds a new list on every call, so sorting below reorders only the caller's
        // copy.
        ArrayList<ManagedSolrServer> list;
        
        if (active) {
            list = servers.getEnabledServers();
        } else {
            list = servers.getServers();
        }        
        
        if (sort) {
            ManagedSolrServer[] sorted = list.toArray(new ManagedSolrServer[list.size()]);

            // Uses ManagedSolrServer's natural ordering; Arrays.sort on objects is stable, so
            // equal elements keep map order.
            Arrays.sort(sorted);
            list.clear();

            for (ManagedSolrServer sch : sorted) {
                list.add(sch);
            }
        }
        
        return list;
    }
    
    public final ArrayList<ManagedSolrServer> getServers(boolean sort) {
        return listServers(false, sort);
    }
    
    public final ArrayList<ManagedSolrServer> getInactiveServers() {
        return listServers(false, false);
    }
    
    private ArrayList<ManagedSolrServer> getEnabledServers(boolean sort) {
        return listServers(true, sort);
    }
    
    private ArrayList<ManagedSolrServer> getActiveServers() {
        return listServers(true, false);
    }
    
    /**
     * Return enabled servers that aren't hidden
     * @return 
     */
    private ArrayList<ManagedSolrServer> getUnhiddenServers() {
        // Enabled servers only, sorted, with hidden ones removed.
        ArrayList<ManagedSolrServer> all;
        ArrayList<ManagedSolrServer> visible;
        
        all = listServers(true, true);
        visible = new ArrayList<ManagedSolrServer>();
        
        for(ManagedSolrServer svc : all) {
            if (!svc.hasNoServerId()) {
                visible.add(svc);
            }
        }
        
        return visible;
    }
    
    /**
     * Return all servers that aren't hidden
     * @return 
     */
    public final ArrayList<ManagedSolrServer> getVisibleServers() {
        // Includes disabled servers; sorted, with hidden ones removed.
        ArrayList<ManagedSolrServer> all;
        ArrayList<ManagedSolrServer> visible;
        
        all = listServers(false, true);
        visible = new ArrayList<ManagedSolrServer>();
        
        for(ManagedSolrServer svc : all) {
            if (!svc.hasNoServerId()) {
                visible.add(svc);
            }
        }
        
        return visible;
    }
    
    
    /**
     * Find server in registry by URL, adding it if missing
     * @param endpoint
     * @return 
     */
    public final ManagedSolrServer findOrAddServer(String endpoint) throws ServerException {
        // The endpoint is parsed to its map key, so URLs whose display names differ only in letter
        // case find the same entry.
        ManagedSolrServer svc = servers.findServerByUrl(endpoint);
        
        if (svc == null) {
            // A miss registers the URL, which broadcasts SERVER_ADDED and syncs groups; a parse
            // failure surfaces as ServerException.
            svc = addServer(endpoint);
        }
        
        return svc;
    }
    
    public final ManagedSolrServer findServerById(ServerId srvId) {        
        return servers.findServerById(srvId);
    }
    
    /**
     * Compares identity ignoring case against every registered server, enabled or not.
     */
    public final ArrayList<ManagedSolrServer> findServersByHost(String host) {
        ArrayList<ManagedSolrServer> svrs = new ArrayList<ManagedSolrServer>();
        
        for(ManagedSolrServer svc : getInactiveServers()) {
            if (svc.getIdentity().equalsIgnoreCase(host)) {
                svrs.add(svc);
            }
        }
        
        return svrs;
    }
    
    /**
     * Translate a server instance to a ManagedSolrServer instance
     * @param server
     * @return 
     */
    private ManagedSolrServer getManagedServer(BaseSolrServer server) {        
        // Looks up the server's endpoint among enabled servers only; a disabled or unknown server
        // gives null.
        final ManagedSolrServer managed = servers.findServer(server.getConfig());
        return managed != null && managed.isEnabled() ? managed : null;
    }       
    
    /**
     * Get a list of all group servers that are active and writable
     * @param ignoreRoles
     * @return 
     */
    private List<ManagedSolrServer> getActiveGroupServers(boolean ignoreRoles) {
        List<ManagedSolrServer> rst = new ArrayList<ManagedSolrServer>();
        
        for(ManagedSolrServer server : servers.getEnabledServers()) {
            if (server.isEditable() && server.isUp()) {
                rst.add(server);
            }
        }
          
        return rst;
    }
    
    /**
     * Return all enabled servers that are up and editable
     */
    public final List<ManagedSolrServer> getWritableServers() {
        List<ManagedSolrServer> rst = new ArrayList<ManagedSolrServer>();
        
        // Requires enabled, editable and up; group membership is not consulted.
        for(ManagedSolrServer server : servers.getEnabledServers()) {
            if (server.isEditable() && server.isUp()) {
                rst.add(server);
            }
        }
        
        return rst;
    }
    
    /**
     * Only groups with at least two servers contribute, so the single-server groups that
     * syncGroups creates for uncovered servers are left out. The LinkedHashSet drops servers
     * shared by several groups and keeps first-seen order.
     */
    public final LinkedHashSet<ManagedSolrServer> getAllGroupServers() {
        LinkedHashSet<ManagedSolrServer> rst = new LinkedHashSet<ManagedSolrServer>();
        ArrayList<ServerGroup> readWriteGroups = getAllGroups();
        int total;        
        
        for(ServerGroup group : readWriteGroups) {
            total = (group.hasServers()) ? group.getServers().size() : 0;
            
            if (total > 1) {                
                rst.addAll(group.getServers());
            }
        }
        
        return rst;
    }
    
    /**
     * Get list of peers of a server from read and write groups (excluding itself)
     * @param server
     * @param fromReadGroup
     * @param validEditors - Only return other group members that are editable
     * @return 
     */
    public final ArrayList<ManagedSolrServer> findGroupPeers(BaseSolrServer server, boolean fromReadGroup, boolean validEditors) {                        
        ManagedSolrServer managedServer = getManagedServer(server);
        ArrayList<ServerGroup> config = new ArrayList<ServerGroup>();
        LinkedHashSet<ManagedSolrServer> members = new LinkedHashSet<ManagedSolrServer>();
        boolean add;
        
        // Read and write groups are both searched; the set keeps one copy of a peer shared by
        // several groups.
        if (readGroups != null) {
            config.addAll(readGroups.getGroupsContaining(managedServer));
        }
        
        if (writeGroups != null) {
            config.addAll(writeGroups.getGroupsContaining(managedServer));
        }
        
        for(ServerGroup group : config) {
        
            for (ManagedSolrServer managed : group.getServers()) {
            	
                add = false;
                
                // Self is excluded by identity, ignoring case, not by reference.
                if (!server.getIdentity().equalsIgnoreCase(managed.getIdentity())) {
                	
                	// make sure server is up and running
                	if (managed.isUp()) {
                		
                		// if validEditors is true, then the server must be marked as being editable
                		if (!validEditors || managed.isEditable()) {
                    		add = true;
                    	}                		
                	}
                }
                  
                if (add) {
                    members.add(managed);
                } 
            } 
        }
        
        return new ArrayList<ManagedSolrServer>(members);
    }
            
    /**
     * Collect the first server that is up from each read group
     * @param isReady
     * @return 
     */
    public final Set<ManagedSolrServer> getServersFromGroups(boolean isReady) {
        // The local set shadows the servers field. Each read group adds at most one server: the
        // first in group order that is up.
        Set<ManagedSolrServer> servers = new HashSet<ManagedSolrServer>();
        ManagedSolrServer managed;
        
        if (readGroups != null) {
            for(ServerGroup group : readGroups.getGroups()) {  
                try {                
                    ArrayList<ManagedSolrServer> list = ((ConfiguredServerGroup)group).getServers();

                    if (list.size() > 0) {
                        for (BaseSolrServer server: list) {
                            // getManagedServer returns null for a server that is not enabled; the
                            // resulting exception, like a failed cast above, is caught below,
                            // logged, and that group is skipped.
                            managed = getManagedServer(server);

                            if (managed.isUp()) {
                                servers.add(managed);                               
                                break;
                            }
                        }
                    }                                            
                } catch (Exception ex) {
                    LOG.error("Problem getting servers from group: " + group.getName(), ex);
                }
            }
        }
                
        return servers;
    }
    
    /**
     * Get the union of servers from all groups
     * @return 
     */
    public final Set<ManagedSolrServer> getReachableServers() {
        return getServersFromGroups(true);
    }
    
    /**
     * Get all registered read and write groups
     * @return 
     */
    private ArrayList<ServerGroup> getAllGroups() {
        ArrayList<ServerGroup> list = new ArrayList<ServerGroup>();
        
        if (readGroups != null) {
            list.addAll(readGroups.getGroups());
        }
        
        if (writeGroups != null) {
            list.addAll(writeGroups.getGroups());
        }
        
        return list;
    }
    
    /**
     * Get configured read groups
     * @return 
     */
    private ConfiguredServerGroupList getReadGroups() {
        return readGroups;
    }
    
    /**
     * Get configured write groups
     * @return 
     */
    public final ConfiguredCollectionGroupList getWriteGroups() {
        return writeGroups;
    }
    
    /**
     * Get managed server instance
     * @param server
     * @return 
     */
    public final ManagedSolrServer findManagedServer(BaseSolrServer server) {
        // Matches by reference (==), not equals, and only among enabled servers. A disabled
        // server, or a different instance with the same config, gives null.
        ManagedSolrServer m = null;
        
        for (ManagedSolrServer sch : servers.getEnabledServers()) {
            if (sch == server) {
                m = sch;
                break;
            }
        }
        
        return m;
    }
    
    /**
     * Find entry by id
     * @param srvId
     * @return 
     */
    private ManagedSolrServer findEntryById(ServerId srvId) {
        ManagedSolrServer m = null;
        
        // Compares each enabled server's id with srvId by equals; the first match wins.
        for (ManagedSolrServer sch : servers.getEnabledServers()) {
            if (sch.getServerId().equals(srvId)) {
                m = sch;
                break;
            }
        }
        
        return m;
    }
    
    /**
     * Determine if server is allowed to make updates
     * @param server
     * @return 
     */
    private boolean isActiveServer(BaseSolrServer server) {
        // True only for an enabled, editable server registered as this exact instance.
        ManagedSolrServer managed;
        
        if ((managed = findManagedServer(server)) != null && managed.isEditable()) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Verify that update record is being made by current server, and that server is active
     * @param item
     * @return 
     */
    public final boolean isItemAllowed(Item item) {        
        // local below is never null once isAllowed is true, because both use the same reference
        // lookup among enabled servers.
        boolean isAllowed = isActiveServer(item.getSolrServer());
        ManagedSolrServer local;
        
        // if role is not NONE, then enforce role restrictions per user
        if (isAllowed) {
            // only allow editor of current item to make all future changes
            local = findManagedServer(item.getSolrServer());
            
            // A server whose role is NONE may change any item. Any other role limits changes to
            // items whose author equals the server's credential username, ignoring case; a null or
            // empty author is refused.
            if (local.getRole().isNone()) {
                isAllowed = true;
            } else {
                isAllowed = false;
                
                if (item.getAuthor() != null && item.getAuthor().length() > 0 && item.getAuthor().equalsIgnoreCase(local.getCredentials().getUsername())) {
                    isAllowed = true;
                }
            }
        }
        
        return isAllowed;
    }
    
    /**
     * Verify there's at least 1 active credentialled server in the registry
     * @return 
     */
    public final boolean hasActiveServer() {
        boolean has = false;
        
        for(ManagedSolrServer server : getActiveServers()) {
            // The test is a non-null getCredsSameAs(), not whether the server is itself
            // authenticated.
            if (server.getCredsSameAs() != null) {
                has = true;
                break;
            }
        }
        
        return has;
    }
    
    /**
     * Get active credentials for a server
     * @param server
     * @return 
     */
    public final synchronized DomainCredentials getCredentials(BaseSolrServer server) {        
        // synchronized on the registry, as is resolveCredentials, so credential lookups run one at
        // a time.
        return resolveCredentials(server, null);
    }
    
    /**
     * Get credentials for a server, skipping any 'check' credentials that have been encountered
     * @param server
     * @param checks
     * @return 
     */
    private synchronized DomainCredentials resolveCredentials(BaseSolrServer server, ArrayList<BaseSolrServer> checks) {
        // Follows the getCredsSameAs chain until it reaches an authenticated server; a server with
        // no getCredsSameAs gets null even if it is authenticated itself. checks records servers
        // already passed through, so a loop such as A to B to A ends with null instead of
        // recursing forever. Example: if A names B, B names C and C is authenticated, C's
        // credentials are returned and checks holds only A.
        ManagedSolrServer local = findManagedServer(server);
        ManagedSolrServer sameAs = null;
        DomainCredentials found = null;
        ServerId sameAsServer = local.getCredsSameAs();
        
        if (sameAsServer != null) {
            sameAs = findEntryById(sameAsServer);            
            
            if (sameAs != null) {
                if (checks == null || !checks.contains(sameAs)) {              
                    if (sameAs.isAuthenticated()) {
                        found = sameAs.getCredentials();
                    } else {
                        if (checks == null) {
                            checks = new ArrayList<BaseSolrServer>();
                        }
                        
                        checks.add(server);
                        found = resolveCredentials(sameAs, checks);
                    }
                }
            }
        }
        
        return found;
    }
    
    /**
     * Make sure all enabled servers in registry are secure
     * @return 
     */
    private boolean allServersReady() {
        // False when no server is enabled; otherwise true only if every enabled server reports
        // isSecure().
        boolean ready = true;
        ArrayList<ManagedSolrServer> servers;
        
        if ((servers = listServers(true, false)).size() > 0) {
            ready = true;

            for (BaseSolrServer svc : listServers(true, false)) {
                if (!svc.isSecure()) {
                    ready = false;
                    break;
                }
            }
        } else {
            ready = false;
        }
        
        return ready;
    }
    
    /**
     * See if collection mode is enabled
     * @return 
     */
    private boolean isEnabled() {
        return enabled;
    }
        
    /**
     * Save the server list when collection mode is off
     */
    public final void startChecks() throws com.ixredor.common.config.ConfigException {
        // The full list, disabled servers included, is written through ServersConfig.
        if (!enabled) {
            ServersConfig cfg = ServersConfig.getInstance();
            
            cfg.save(servers.getServers());
        }
    }
    
    /**
     * Update any managed servers, forcing them to pick up the new proxy settings
     * @param proxy 
     */
    public final void onEvent(ProxyConfig2 proxy) {
        // Only enabled servers are told to apply the proxy.
        for(BaseSolrServer solr : listServers(true, false)) {
            solr.applyProxy();
        }
    }
    
    private void logConfiguration() {
        StringBuilder list = new StringBuilder();
        
        list.append("Configured Servers:");
        
        for(ManagedSolrServer server : servers.getServers()) {
            list.append("\n");
            list.append(server);
        }
        
        list.append("\n\nRead Groups:");
        
        for(ServerGroup group : readGroups.getGroups()) {
            list.append("\n");
            list.append(group);
        }
        
        list.append("\n\nWrite Groups:");
        
        for(ServerGroup group : writeGroups.getGroups()) {
            list.append("\n");
            list.append(group);
        }
        
        LOG.info(list.toString());
    }
    
    /**
     * Record server as having an error
     * @param server
     * @param error 
     */
    public final void markServerDown(BaseSolrServer server, Exception error, boolean shared) throws ServerException {
        ManagedSolrServer managed;
        
        LOG.info("Marking server as down: " + server.getIdentity());
                
        // getManagedServer searches enabled servers only.
        managed = getManagedServer(server);        
        managed.setStatusWithError(ServerState.ErrorCategory.DOWN, error);
        
        // broadcast list of bad servers
        if (shared) {
            // The DOWN status is set before peers are told, so a notification failure still leaves
            // the server marked down. Peers are up, editable members of its read and write groups,
            // itself excluded.
            try {
                (new FileUtilities(findGroupPeers(server, true, true))).reportFailure(findManagedServer(server), managed.getStatus(), error);
            } catch (CommandException ex) {
                throw new ServerException("Problem notifying servers that another server ("  + server.getIdentity() + ") has failed." , ex);
            }
        }
    }
    
    public final void markServerDown(BaseSolrServer server, Exception error) throws ServerException {
        // Shares the failure with group peers by default.
        markServerDown(server, error, true);
    }
    
    /**
     * Remove server from list of bad servers
     * @param server 
     */
    public final void markServerUp(BaseSolrServer server, boolean shared) {
        ManagedSolrServer managed;
        
        LOG.info("Marking server as up: " + server.getIdentity());
        managed = getManagedServer(server);        
        // Only the local status is set; nothing is sent to peers.
        managed.setStatus(ServerState.ErrorCategory.UP);
    }      

    /**
     * Check states for all servers in servers/groups
     * @param failedOnly
     * @param creds 
     */
    private void checkGroupStates(boolean failedOnly, AuthEntry creds) {
        ServerStateNotifier check;
        // With failedOnly, the check runs only when some server in a group of two or more has an
        // error.
        boolean run = (failedOnly) ? hasDownServer() : true;
        
        if (run) {
            try {
                // Notifier failures are logged as warnings and not thrown.
                check = new ServerStateNotifier(creds);
                check.checkServerStates();
            } catch (StateNotifierException ex) {
                LOG.warn("Problem while checking group server states.", ex);
            }            
        }
    }
    
    public final void refreshServers(boolean failedOnly) {
        checkGroupStates(failedOnly, null);
    }
    
    private void addListener(AuthEntry params) {
        checkGroupStates(false, params); 
    }
    
    private void checkAllServers() {
        checkGroupStates(false, null);
    }
    
    /**
     * Check to see if any group servers have errors; if so, return true.
     * @return 
     */
    private boolean hasDownServer() {
        // Only servers in groups of two or more are looked at, since getAllGroupServers skips
        // single-server groups.
        boolean has = false;
        
        for(ManagedSolrServer server : getAllGroupServers()) {           
            if  (server.hasError()) {
                has = true;
                break;
            }
        }
        
        return has;
    }
}
