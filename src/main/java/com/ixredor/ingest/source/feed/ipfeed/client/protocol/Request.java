package com.ixredor.ingest.source.feed.ipfeed.client.protocol;

import com.ixredor.core.api.ingest.protocol.message.data.Item2;

import java.nio.ByteBuffer;

/**
 * A request the client sends to the feed server. On the wire a request is the length of its body
 * (2 bytes), its type (2 bytes) and its body, in the byte order of the feed's packets.
 */
public abstract class Request {

    private final int type;

    protected Request(int type) {
        this.type = type;
    }

    /**
     * Encodes this request, ready to be written to the channel.
     *
     * @return the request's bytes
     */
    public ByteBuffer encode() {
        byte[] body = body();
        ByteBuffer buffer = ByteBuffer.allocate(4 + body.length).order(Item2.BYTE_ORDER);
        buffer.putShort((short) body.length).putShort((short) type).put(body);
        buffer.flip();
        return buffer;
    }

    /**
     * @return the body of this request
     */
    protected abstract byte[] body();
}
