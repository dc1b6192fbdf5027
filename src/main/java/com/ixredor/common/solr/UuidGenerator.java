/*
 * Produces a new random version 4 UUID as its hyphenated string.
 */
package com.ixredor.common.solr;

import java.util.UUID;

public final class UuidGenerator {
    public static String newUuid() {
        final UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }
}
