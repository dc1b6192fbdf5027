package com.ixredor.common.solr;

import com.ixredor.common.groups.ConfiguredCollectionGroup;
import com.ixredor.common.groups.ConfiguredCollectionGroupList;

import java.util.ArrayList;

/**
 * This class is used to fetch available servers from the server registry.
 * 
 * @see ServerLister
 */
public final class DefaultServerLister extends ServerLister {

    /**
     * Gets all the servers available for editing.
     * 
     * @return  an ArrayList of the available editable servers, or null if no editable group is configured.
     * @throws ServerConfigException if the number of editable groups is not exactly one
     */
    @Override
    public ArrayList<? extends BaseSolrServer> getEditableServers() throws ServerConfigException {
        // Stays null when no write-group list is configured, so callers must handle a null result
        // as well as the exception.
        ArrayList<? extends BaseSolrServer> servers = null;
      
        /////////////////////////
        // READ/WRITE
        /////////////////////////
        ConfiguredCollectionGroup writeServerGroup = getEditableServer();
        
        // A group from a one-element list can still be null if that element is null; the result is
        // then null too.
        if(writeServerGroup != null) {
            servers = writeServerGroup.getServers();
        }
        
        return servers;
    }
    
    /**
     * Returns null when the registry has no write-group list at all. Any list size other than
     * exactly one, including an empty list, throws instead of returning a group.
     */
    private static ConfiguredCollectionGroup getEditableServer() throws ServerConfigException {
        ConfiguredCollectionGroup writeCollectionGroup = null; 
        
        ConfiguredCollectionGroupList groupList = ServerRegistry.getInstance().getWriteGroups();
        if(groupList != null) {
            // Only a single editable group is supported.
            if(groupList.size() == 1) {
                writeCollectionGroup = groupList.getCollection(0);
            } else {
                String errorMessage = 
                        "Too many editable servers configured. " + 
                        "Ambiguous as to which one to use.";
                throw new ServerConfigException(errorMessage);
            }
        }
        
        return writeCollectionGroup;
    }
    
}
