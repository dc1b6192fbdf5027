package com.ixredor.common.solr;

/**
 * The role a user has on a server. NONE is a server that enforces no per-user rights.
 */
public enum ServerRole {
    NONE,
    USER,
    EDITOR;

    /**
     * @return every role, in declaration order
     */
    public static ServerRole[] roles() {
        return values();
    }

    public boolean hasRole() {
        return this != NONE;
    }

    public boolean isNone() {
        return this == NONE;
    }

    /**
     * Only editors may write to a server.
     */
    public boolean isEditable() {
        return this == EDITOR;
    }
}
