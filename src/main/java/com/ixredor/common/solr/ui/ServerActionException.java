package com.ixredor.common.solr.ui;

/**
 * A server action asked for by the user (connect, disconnect, remove) that failed.
 */
public final class ServerActionException extends Exception {

    public ServerActionException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
