package com.ixredor.common.index;

import com.ixredor.common.args.ArgumentException;
import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.solr.BaseSolrServer;

import java.util.HashMap;

public final class IndexBuilderFactory {

    private volatile static HashMap<BaseSolrServer, IndexBuilder> builders;

    /**
     * Keeps one builder per server in builders, keyed by BaseSolrServer
     * equality. Settings apply only when the builder is first created, and later calls get the
     * cached builder. Synchronized so that two threads cannot create two builders for one server.
     */
    public synchronized static IndexBuilder getBuilder(BaseSolrServer solrServer, AuthEntry settings) throws IndexException {

        IndexBuilder builder = null;

    	if (builders == null) {
        	builders = new HashMap<BaseSolrServer, IndexBuilder>();        	
        }
        
        if ((builder = builders.get(solrServer)) == null) {
            try {
                builder = new IndexBuilder(solrServer, settings);
                builders.put(solrServer, builder);
            } catch (ArgumentException e) {
                throw new IndexException("Problem creating index builder for: " + solrServer.getUrl(), e);
            }
        } 

        return builder;
    }
}
