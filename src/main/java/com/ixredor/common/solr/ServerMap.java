/*
 * Keeps registered servers in insertion order, keyed by the endpoint's display name (with true)
 * lowercased, so two endpoints whose names differ only in case share one entry. Adding, removing
 * and finding by endpoint or URL all derive the same key, while lookup by server id scans the
 * values instead. Each access to the map runs under this instance's monitor, through synchronized
 * blocks or synchronized methods.
 */
package com.ixredor.common.solr;

import com.ixredor.common.endpoint.Endpoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import lombok.SneakyThrows;

public final class ServerMap {   
    private LinkedHashMap<String, ManagedSolrServer> servers = new LinkedHashMap<String, ManagedSolrServer>();
    
    public final void addServer(ManagedSolrServer server) {
        synchronized(this) {
            // A server whose key already exists replaces the old entry, and the entry keeps its
            // original position in the iteration order.
            servers.put(keyFor(server.getConfig()), server);
        }
    }
    
    public final void removeServer(BaseSolrServer server) {
        synchronized(this) {
            servers.remove(keyFor(server.getConfig()));
        }
    }   
    
    public final void disableServer(BaseSolrServer server) {
        ManagedSolrServer entry;
        
        synchronized (this) {
            entry = findByServer(server);
            
            if (entry != null) {
                // Disabling only clears the flag on the stored entry, so the server stays in the
                // map and is still listed by getServers.
                entry.setEnabled(false);
            }
        }
    }
    
    /**
     * List servers from cache
     * @param getEnabled
     * @return 
     */
    private ArrayList<ManagedSolrServer> listServers(boolean getEnabled) {
        // A fresh list is filled while the lock is held, so callers can iterate or change it
        // without touching the map.
        ArrayList<ManagedSolrServer> list = new ArrayList<ManagedSolrServer>();
        
        synchronized(this) {
            for (ManagedSolrServer server: servers.values()) {
                if (getEnabled) {
                    if (server.isEnabled()) {
                        list.add(server);
                    }
                } else {
                    list.add(server);
                }
            }            
        }
        
        return list;
    }
    
    /**
     * Get all servers in cache
     * @return 
     */
    public final ArrayList<ManagedSolrServer> getServers() {
        return listServers(false);
    }
    
    /**
     * Get all enabled servers in cache
     * @return 
     */
    public final ArrayList<ManagedSolrServer> getEnabledServers() {
        return listServers(true);
    }    
    
    public final synchronized ManagedSolrServer findServer(Endpoint srvCfg) {
        ManagedSolrServer sch = null;
        String key = keyFor(srvCfg);
        
        if (servers.containsKey(key)) {
            sch = servers.get(key);
        }
        
        return sch;
    }
    
    public final synchronized ManagedSolrServer findServerByUrl(String url) {
        ManagedSolrServer sch = null;
        String key = keyFor(url);
        
        if (servers.containsKey(key)) {
            sch = servers.get(key);
        }
        
        return sch;
    }
    
    public final synchronized ManagedSolrServer findServerById(ServerId srvId) {
        ManagedSolrServer sch = null;
        
        // Scans every entry, enabled or not; the first whose getServerId() equals srvId wins.
        for(ManagedSolrServer item : servers.values()) {
            if (item.getServerId().equals(srvId)) {
                sch = item;
                break;
            }
        }
        
        return sch;
    }
    
    private ManagedSolrServer findByServer(BaseSolrServer server) {
        ManagedSolrServer sch = null;
        String key = keyFor(server.getConfig());
        
        if (servers.containsKey(key)) {
            sch = servers.get(key);
        }
            
        return sch;
    }
    
    private static String keyFor(Endpoint srvCfg) {
        return srvCfg.getDisplayName(true).toLowerCase();
    }
    
    @SneakyThrows
    private String keyFor(String url) {
        Endpoint cfg;
        
        try {
            cfg = new Endpoint(url);
        } catch (Exception ex) {
            // Any failure from the Endpoint constructor is wrapped, with the offending URL added
            // to the message.
            throw new ServerException("Problem parsing server URL: " + url, ex);
        }
        
        return keyFor(cfg);
    }
}
