package com.ixredor.common.solr;

/**
 * The state of one server: up or down, with the error that put it down, if any.
 */
public final class ServerState {

    /**
     * Whether a server can be used. The name is what server-state events store and search for.
     */
    public enum ErrorCategory {
        UP,
        DOWN
    }

    private final ErrorCategory errorCategory;
    private final Exception error;

    public ServerState(final ErrorCategory errorCategory) {
        this(errorCategory, null);
    }

    public ServerState(final ErrorCategory errorCategory, final Exception error) {
        this.errorCategory = errorCategory;
        this.error = error;
    }

    /**
     * Reads a state back from its stored name, ignoring case.
     */
    public ServerState(final String errorCategory) {
        this(ErrorCategory.valueOf(errorCategory.trim().toUpperCase()));
    }

    public ErrorCategory getErrorCategory() {
        return this.errorCategory;
    }

    public boolean isUp() {
        return this.errorCategory == ErrorCategory.UP;
    }

    public boolean isDown() {
        return this.errorCategory == ErrorCategory.DOWN;
    }

    public boolean hasError() {
        return this.error != null || isDown();
    }

    public Exception getError() {
        return this.error;
    }

    @Override
    public String toString() {
        return this.errorCategory.name();
    }
}
