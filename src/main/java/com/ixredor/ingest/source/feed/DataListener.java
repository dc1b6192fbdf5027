package com.ixredor.ingest.source.feed;

import com.ixredor.core.api.ingest.protocol.message.data.Block;

/**
 * Receives each data message a feed client reads.
 */
public interface DataListener {

    void onMessage(Block message);
}
