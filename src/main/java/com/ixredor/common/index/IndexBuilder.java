/*
 * Collects Solr documents built from Items and writes them to one server in batches, committing
 * after each write. A batch goes out when pending reaches batchSize during addItem, whenever
 * finish is called, or on each tick of an optional FrequencyFlusher thread started by
 * setFlushFrequency. Every method touching pending or docsAdded locks on this, because the flusher
 * thread calls flushDocs alongside callers.
 */
package com.ixredor.common.index;

import com.ixredor.common.args.ArgumentException;
import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.filenames.FieldType;
import com.ixredor.common.sets.Item;
import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.ServerException;
import com.ixredor.common.solr.ServerRegistry;

import java.util.ArrayList;

import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndexBuilder
{

    private final static Logger LOG = LoggerFactory.getLogger(IndexBuilder.class);
    private static String SERVER_URL_KEY = "serverUrl";
    private static int DEFAULT_BATCH_SIZE = 500;
    private BaseSolrServer server;
    private ArrayList<SolrInputDocument> pending;
    private long docsAdded = 0;
    private static long totalFlushes = 0;
    private int batchSize = DEFAULT_BATCH_SIZE;
    private long flushFrequency = 0;
    private FrequencyFlusher flusher = null;
    private AuthEntry settings;

    public IndexBuilder(BaseSolrServer _server, AuthEntry settings) throws ArgumentException {
        initialize(_server, settings);
    }

    @SuppressWarnings("unused")
    private IndexBuilder(String serverUrl) throws ArgumentException {
        this(serverUrl, null);
    }

    /**
     * Resolves or registers the server by URL through ServerRegistry; a null URL or a registry
     * failure becomes ArgumentException. The settings argument is not forwarded, so this builder
     * writes with null settings.
     */
    @SuppressWarnings("unused")
    private IndexBuilder(String serverUrl, AuthEntry settings) throws ArgumentException {
        if (serverUrl != null) {
            ManagedSolrServer nextServer = null;
            try {
                LOG.debug("Getting server: " + serverUrl);
                nextServer = ServerRegistry.getInstance().findOrAddServer(serverUrl);
                LOG.debug("Done getting server: " + serverUrl);
            } catch (ServerException e) {                
                throw new ArgumentException("Problem instantiating solr server from url: " + serverUrl, e);
            }
            initialize(nextServer, null);
        } else {
            throw new ArgumentException("Missing serverUrl argument.");
        }
    }

    /**
     * Runs before any setter, so the log shows the defaults: batch size 500 and flush frequency 0.
     */
    private void initialize(BaseSolrServer _server, AuthEntry settings) {
        this.server = _server;
        this.settings = settings;
        pending = new ArrayList<SolrInputDocument>();
        LOG.info("Index builder starting with batch size: " + batchSize + " and flush frequency: " + flushFrequency);
    }

    /**
     * The new size is only checked on the next flush. With 300 pending and a new size of 200,
     * nothing is sent until the next addItem brings pending to 301.
     */
    @SuppressWarnings("unused")
    public void setBatchSize(int _batchSize) {
        synchronized (this) {
            int oldBatchSize = this.batchSize;
            this.batchSize = _batchSize;
            LOG.info("Batch size has been updated from " + oldBatchSize + " to " + batchSize + ".");
        }
    }

    /**
     * The first positive value starts a flusher thread, later positive values only change its
     * interval, and zero or less stops and drops it. For example, 5000 starts a flush every five
     * seconds, and a later 0 stops it after its current sleep.
     */
    @SuppressWarnings("unused")
    public synchronized void setFlushFrequency(long _flushFrequency) {
        synchronized (this) {
            long oldFlushFrequency = this.flushFrequency;
            this.flushFrequency = _flushFrequency;
            LOG.info("Flush frequency has been updated from " + oldFlushFrequency + " to " + flushFrequency + ".");

            if (flushFrequency > 0) {
                if (this.flusher == null) {
                    this.flusher = new FrequencyFlusher(flushFrequency, this);
                    Thread flusherThread = new Thread(flusher);
                    flusherThread.start();
                } else {
                    this.flusher.setInterval(_flushFrequency);
                }
            } else {
                if (this.flusher != null) {
                    this.flusher.stop();
                    this.flusher = null;
                }
            }
        }
    }

    /**
     * Sends whatever is pending regardless of batch size, then resets docsAdded, so each finish
     * reports only documents added since the last one. A running flusher is left running.
     */
    public final void finish() throws IndexException {

        synchronized (this) {
            flushDocs(true);
            LOG.info("Total of {} docs added to server.", docsAdded);
            docsAdded = 0;
        }

    }

    /**
     * For untyped items, each key gets the suffix FieldType infers from its value; typed items
     * keep their keys. With the default batch size, the 500th add sends all 500 documents.
     */
    public final void addItem(Item item) throws IndexException {
        synchronized (this) {
            boolean isTyped = item.isTyped();
            final SolrInputDocument doc = new SolrInputDocument();
            for (String key : item.keySet()) {
                Object value = item.get(key);
                String newKey = key;
                if (!isTyped) {
                    newKey += FieldType.inferType(value).suffix;
                }
                doc.addField(newKey, value);
            }
            pending.add(doc);
            flushPending();
        }
    }

    /**
     * Sends nothing when pending is empty. Otherwise it sends when the batch is full or
     * bypassCheck is true. On failure pending is not cleared, so the same documents are retried on
     * the next flush.
     */
    public final void flushDocs(boolean bypassCheck) throws IndexException {
        synchronized (this) {
            if (pending.size() > 0 && (pending.size() >= batchSize || bypassCheck)) {
                LOG.debug("Adding docs to server.");
                try {
                    server.addDocuments(this.settings, pending);
                    server.getConnection().commit();
                } catch (Exception e) {
                    throw new IndexException("Problem writing index documents to server.", e);
                }
                LOG.debug("Added {} docs to server.", pending.size());
                docsAdded = docsAdded + pending.size();
                pending.clear();
            }
        }
    }

    private void flushPending() throws IndexException {
        flushDocs(false);
    }

}
