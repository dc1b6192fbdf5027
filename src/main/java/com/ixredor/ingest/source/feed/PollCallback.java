package com.ixredor.ingest.source.feed;

/**
 * Called by a feed client on each pass of its read loop.
 */
public interface PollCallback {

    void poll();
}
