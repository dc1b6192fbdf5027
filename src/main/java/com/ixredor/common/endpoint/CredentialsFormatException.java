package com.ixredor.common.endpoint;

/**
 * Thrown when provided credentials are not properly formatted
 */
@SuppressWarnings("serial")
public final class CredentialsFormatException extends Exception {
    /**
     * Constructor
     */
    public CredentialsFormatException() {
        super();
    }

    /**
     * Constructor
     * @param message message to wrap
     * @param cause nested exception
     */
    private CredentialsFormatException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor
     * @param message message to wrap
     */
    public CredentialsFormatException(String message) {
        // DomainCredentials throws this checked exception without declaring it, so a catch clause
        // naming this type compiles only if its try body declares it.
        super(message);
    }

    /**
     * Constructor
     * @param cause nested exception
     */
    private CredentialsFormatException(Throwable cause) {
        super(cause);
    }
}
